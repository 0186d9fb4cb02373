/*
 * Exception whose own message is the user-facing "what" and whose cause supplies the "why";
 * several instances can be merged into one. getMessage gathers the whats and whys of this
 * exception and of every merged one into sets, which drops duplicates, and joins them under a
 * localized reason heading. merge flattens nested merges into one list and keeps the exception
 * reportable if either side is. createReport builds one text per exception with environment info
 * and an exception description from ErrorReporter. getSimpleMessage offers a one-line fallback
 * chain.
 */
package com.lanladex.common.exception;

import com.lanladex.application.resources.Messages;

import app.logging.ErrorReporter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An exception whose text can be shown to the user: the <i>what</i> is its own message,
 * the <i>why</i> the message of its cause.
 *
 */
public class FeedbackException extends Exception {

    private static final long serialVersionUID = 1L;
    private String title;
    /**
     * Defaults to true; merge can only turn it on, never off.
     */
    private boolean reportable = true;
    /**
     * Null until the first merge; once it is non-null, getNumFeedbackMessages reports a count.
     */
    private ArrayList merged;


    public FeedbackException(String title, String what, Throwable why) {
        super(what, why);
        this.title = title;
        assert title != null;
    }

    public FeedbackException(String title, String what) {
        super(what);
        this.title = title;
        assert title != null;
    }

    public FeedbackException(String what, Throwable why) {
        super(what, why);
    }

    public FeedbackException(String what, Throwable why, boolean reportable) {
        super(what, why);
        this.reportable = reportable;
    }

    public FeedbackException(String what) {
        super(what);
    }

    public FeedbackException(String what, boolean reportable) {
        super(what);
        this.reportable = reportable;
    }

    public FeedbackException(FeedbackException e) {
        // Wraps e as the cause and copies its what text and reportable flag, but not its title;
        // getWhyMessage then reaches through e to its reason.
        this(e.getWhatMessage(), e, e.reportable);
    }


    public FeedbackException(Throwable e) {
        // Has no what message, so getMessage shows only the cause's message.
        super(null, e);
    }

    public FeedbackException(Throwable e, boolean reportable) {
        super(null, e);
        this.reportable = reportable;
    }

    public FeedbackException() {
        this((String) null);
    }

    /**
     * The title for this exception as it should be shown in the feedback / error dialog.
     *
     * @return the short message / title to be shown in the feedback / error dialog.
     */
    public String getTitle() {
        return title == null ? Messages.getString("Error.FeedbackFacade.Feedback") : title;
    }

    public boolean isReportable() {
        return reportable;
    }

    private String getWhatMessage() {
        return super.getMessage();
    }

    private String getWhyMessage() {
        Throwable e = getCause();
        // Recurses through FeedbackException causes, so a wrapper reports the reason of the first
        // cause that is not a FeedbackException, not a combined message.
        if (e == null || e.getMessage() == null) return null;
        if (e instanceof FeedbackException) return ((FeedbackException) e).getWhyMessage();
        return e.getMessage();
    }

    public String getNumFeedbackMessages() {
        if (merged == null) return null;
        // Counts this exception plus the merged ones, so two merges give 3.
        return Messages.format("Error.FeedbackException.NumProblems", merged.size() + 1);
    }

    public String getMessage() {
        HashSet whats = new HashSet();
        HashSet whys = new HashSet();
        include(whats, whys, this);
        if (merged != null) {
            for (Iterator i = merged.iterator(); i.hasNext(); ) {
                FeedbackException e = (FeedbackException) i.next();
                include(whats, whys, e);
            }
        }
        String what = mergeStrings(null, whats);
        // With no reasons, the joined whats are shown, or the localized unspecified text when
        // there are none; with reasons but no whats, only the reasons are joined.
        if (whys.isEmpty()) {
            return what == null ? Messages.getString("Error.FeedbackException.UnspecifiedProblem") : what;
        }
        if (what == null) return mergeStrings(null, whys);
        String why = mergeWhys(whys);
        return what + "\n\n" + why;
    }

    private String mergeWhys(HashSet whys) {
        String why = null;
        // A single reason is formatted into one sentence; several reasons get a heading followed
        // by one reason per line.
        if (whys.size() == 1) {
            why = Messages.format("Error.dialog.Reason", whys.iterator().next());
        } else {
            why = Messages.getString("Error.FeedbackException.Reasons");
            why += "\n" + mergeStrings(null, whys);
        }
        return why;
    }

    private String mergeStrings(String out, HashSet strings) {
        for (Iterator i = strings.iterator(); i.hasNext(); ) {
            String str = (String) i.next();
            // Lines are joined with newlines in HashSet iteration order, which is unspecified.
            if (out == null) {
                out = str;
            } else {
                out += "\n" + str;
            }
        }
        return out;
    }

    private void include(HashSet whats, HashSet whys, FeedbackException e) {
        if (e.getWhatMessage() != null) whats.add(e.getWhatMessage());
        if (e.getWhyMessage() != null) whys.add(e.getWhyMessage());
    }

    public void merge(FeedbackException exception) {
        if (merged == null) merged = new ArrayList();
        // The other exception's own merged list is added as well, so nested merges are counted and
        // shown without recursion.
        this.reportable = this.reportable || exception.isReportable();
        merged.add(exception);
        if (exception.merged != null) {
            merged.addAll(exception.merged);
        }
    }

    /**
     * This message is guaranteed to return something.
     *
     * @return a short message.
     */
    public String getSimpleMessage() {
        if (title != null) return title;
        if (getWhatMessage() != null) return getWhatMessage();
        if (getWhyMessage() != null) return getWhyMessage();
        if (getCause() != null) return getCause().getClass().getSimpleName();
        return Messages.getString("Error.FeedbackException.UnspecifiedProblem");
    }

    public String createReport(String userEmail) {
        String out = createSingleReport(userEmail);
        if (merged != null) {
            for (Iterator i = merged.iterator(); i.hasNext(); ) {
                FeedbackException exception = (FeedbackException) i.next();
                // Later reports are skipped once the text reaches 200000 characters; the separator
                // line follows each merged report but not the first one.
                if (out.length() < 200000) {
                    out += exception.createSingleReport(userEmail) + "\r\n\r\n\r\nXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\r\n";
                }
            }
        }
        return out;
    }

    private String createSingleReport(String userEmail) {
        // Each single report starts with getMessage, which already includes every merged what and
        // why, then adds the optional notify line.
        return getMessage() + "\n\n" + getEmailString(userEmail) + ErrorReporter.buildEnvironmentInfo() + "\n" + ErrorReporter.describeException(Thread.currentThread(), this);
    }

    private String getEmailString(String userEmail) {
        // A null address gives no notify line.
        return userEmail == null ? "" : "Notify: " + userEmail + "\n\n";
    }
}
