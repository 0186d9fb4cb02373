/*
 * Update scheduler for console mode that serves as its own update status listener and shows
 * nothing to the user. It decides idleness and restart permission from ClientApplication, and
 * answers true to both checks when ClientApplication has not been initialized.
 */
package app.commands;

import application.ClientApplication;
import com.lanladex.application.UpdateScheduler;
import com.lanladex.application.UpdateStatusListener;
import com.lanladex.loader.service.IApplicationInfo;
import com.lanladex.loader.service.IUpdater;

import java.io.PrintStream;

public class ConsoleApplication extends UpdateScheduler implements UpdateStatusListener {

    private PrintStream out;

    public ConsoleApplication(PrintStream out, IApplicationInfo applicationInfo) {
        super(applicationInfo);
        this.out = out;
        initialize();
    }

    @Override
    protected UpdateStatusListener createStatusListener(IUpdater updater) {
        return this;
    }

    public boolean isIdle() {
        if (ClientApplication.isInitialized()) {
            return ClientApplication.getInstance().isEmpty();
        } else {
            return true;
        }
    }

    /**
     * Text is ignored; no method here writes to the out stream.
     */
    public void displayMessage(String text) {
    }

    /**
     * Reports true on every call.
     */
    public boolean isPending() {
        return true;
    }

    public boolean isRestartAllowed() {
        if (ClientApplication.isInitialized()) {
            return ClientApplication.getInstance().isNothingVisible();
        } else {
            return true;
        }
    }
}
