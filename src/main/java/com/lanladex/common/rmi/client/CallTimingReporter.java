/*
 * Accumulates call durations and publishes their integer average through Sampler, tagged with a
 * static machine id that every instance shares. A report happens only when the due time has passed
 * and more than 100 calls have been recorded, and reports are at least 30 minutes apart; the
 * counters reset after each report.
 */
package com.lanladex.common.rmi.client;

import app.messages.ProfileSettings;
import bus.Sampler;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.tools.MonotonicClock;

public class CallTimingReporter {

  private static MachineId machineId = null;

  private final String name;
  private int callCount;
  private long totalTime;
  private long nextReportTime;

  public CallTimingReporter(String name) {
    super();
    // The first due time is now, so the first report fires as soon as more than 100 calls have
    // been recorded.
    this.nextReportTime = MonotonicClock.elapsedMillis();
    this.name = name;
  }

  public void recordDuration(int millis) {
    callCount++;
    totalTime += millis;
    reportIfDue();
  }

  private void reportIfDue() {
    if (MonotonicClock.elapsedMillis() > nextReportTime && callCount > 100) {
      nextReportTime = MonotonicClock.elapsedMillis() + 1000 * 60 * 30; // 30 mins
      // This is integer division: for example, 101 calls totalling 5050 ms give 50.
      long averageExecuteTime = totalTime / callCount;
      // Without a machine id set through setMachineId, the average is dropped, but the counters
      // still reset below.
      if (machineId != null) {
        Sampler.sample(new ProfileSettings(machineId.getId(), name, (int) averageExecuteTime));
      }
      totalTime = 0;
      callCount = 0;
    }
  }

  public static void setMachineId(MachineId machineId) {
    CallTimingReporter.machineId = machineId;
  }

}
