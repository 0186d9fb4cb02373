/*
 * Runs once, a second after PendingRequest.createRequest, and reads the owner's package-private
 * peer and network. It does not reschedule itself, so the registration is resent at most once.
 */
package transfer2;

import app.transfer2.ChunkDownload;
import net.peer.RegisterMessage;

class ResultNotifier implements Runnable {
        final PendingRequest owner;
        private final ChunkDownload result;
        private final RegisterMessage request;

        ResultNotifier(PendingRequest owner, ChunkDownload result, RegisterMessage request) {
            this.owner = owner;
            this.result = result;
            this.request = request;
        }

        // Sends the registration again if the download has not started yet.
        public void run() {
            if (!result.isStarted()) {
                owner.network.getContext().send(owner.peer, request, false);
            }
        }
    }
