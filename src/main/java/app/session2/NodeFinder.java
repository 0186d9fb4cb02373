package app.session2;

import app.backup.BackupManager;
import app.logging.ErrorReporter;
import app.monitoring.NodeListener;
import app.net.address.Address;
import app.net.settings.NetworkTuningSettings;
import app.net.settings.TransferSettings;
import app.scheduling.Scheduler;
import app.services.SessionProvider;
import app.settings.Settings;
import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.ServerInfoManager;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.common.rmi.exception.RemoteException;
import messages2.MachineInfo;
import messages2.PeerStatus;
import messages2.PeerStatusHandler;
import online.OnlineTimeLog;

import java.io.IOException;

public class NodeFinder implements PeerStatusHandler, NodeListener, Runnable {

    private SessionProvider sessions;
    private TransferSettings settings;
    private OnlineTimeLog listener;
    private NetworkTuningSettings identity;
    private machine.MachineInfo response;

    public NodeFinder(SessionProvider sessions, OnlineTimeLog listener, Settings settings) {
        this.identity = settings.getConnectionSettings();
        this.settings = settings.getDhtSettings();
        this.listener = listener;
        this.sessions = sessions;
        sessions.addListener(this);
        schedule();

    }

    public void schedule() {
        Scheduler.runPatient(this);
    }

    public void onNodeChanged(Address node) {
        Scheduler.runPatient(this);
    }

    public void run() {
        try {
            // the call below may throw IOException without declaring it
            if (false)
            	throw (IOException) null;
            // the call below may throw InterruptedException without declaring it
            if (false)
            	throw (InterruptedException) null;
            NetworkSession session = sessions.getSession();
            BackupManager backup = sessions.getBackupManager();
            MachineInfo info = new MachineInfo(identity, settings, backup.getMachineId(), isReady(), session.getTransport().getRemoteNode(), session.getThroughput());
            backup.getSchedulerQueue().sendMachineInfo(this, info, EServerType.values().length);
            if (!Scheduler.isPatientTaskQueued(this))
                Scheduler.schedulePatient(7200000, this);
        } catch (NotConnectedToNetworkException e) {
            onIOException(null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            onIOException(null);
        }
    }

    public void handle(PeerStatus status) {
        try {
            // the call below may throw IOException without declaring it
            if (false)
            	throw (IOException) null;
            // the call below may throw InterruptedException without declaring it
            if (false)
            	throw (InterruptedException) null;
            ClockSync.initOffset(status.getLastSeen());
            status.deriveKey(sessions.getBackupManager().getBackupClient().getCipher());
            listener.addSample(status.getLastSeen(), status.getOnlineTime());
            ServerInfoManager.getInstance().setServerInfos(status.getAddresses());
            this.response = status.getCachedKey();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
        }
    }

    public boolean isReady() {
        try {
            if ((settings.isRelayEnabled() || listener.hasKeys()) && sessions.getTransport().getRemoteNode().isReachable()) {
                return true;
            }
            return false;
        } catch (NotConnectedToNetworkException e) {
            return false;
        }
    }

    public void onIOException(IOException e) {
        Scheduler.schedulePatient(30000, this);

    }

    public void onRemoteException(RemoteException e) {
        ErrorReporter.reportError(e);
        onIOException(null);
    }

    public void onNoNode() {

    }

    public NodeId getNodeId() {
        return response == null ? null : response.getStorageNodeId();
    }

    public OnlineTimeLog getListener() {
        return listener;
    }

}
