package app.job;

/**
 * The status of a job as the queue persists it: the readable status together with its serial
 * form.
 */
public interface JobStatusView extends JobStatus2
{
}
