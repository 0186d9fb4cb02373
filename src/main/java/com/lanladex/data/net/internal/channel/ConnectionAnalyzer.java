package com.lanladex.data.net.internal.channel;

import app.messages.FlaggedNamedMessage;
import app.messages.NamedConfigMessage;
import app.net.settings.NetworkTuningSettings;
import app.ping.RequestSender;
import config.LocalTestConfig;
import app.logging.ErrorReporter;
import preferences.Settings;
import bus.Sampler;
import relay.PingMessage;
import com.lanladex.data.net.internal.addressing.LocalAddress;

import com.lanladex.application.ApplicationManager;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.common.tools.ProgressAdapter;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.data.net.internal.addressing.AddressHandler;
import com.lanladex.data.net.internal.addressing.GlobalAddressHandler;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.logging.Logger;

import net.sbbi.upnp.impls.InternetGatewayDevice;
import net.sbbi.upnp.messages.UPNPResponseException;

import lombok.SneakyThrows;

/**
 * Finds this node's address as seen from the internet by pinging two ping servers, optionally
 * mapping the port via UPnP, and records the lowest value reported by the server pings in
 * minLatency.
 */
public class ConnectionAnalyzer {
    private static final Logger logger = ErrorReporter.getLogger();

    private NetworkTuningSettings socket;
    private final RequestSender pinger;

    public ConnectionAnalyzer(NetworkTuningSettings socket, RequestSender pinger) {
        this.socket = socket;
        this.pinger = pinger;
        // Starts at MAX_VALUE so the first Math.min takes the first answer; getMinLatency asserts
        // that some value replaced it.
        minLatency = Integer.MAX_VALUE;
    }
    
    private ProgressListener listener = null;

    public ProgressListener getListener() {
        // Never returns null, so the report methods need no null check.
        return listener == null ? new ProgressAdapter() : listener;
    }

    /**
     * Determines the address of the local node as seen from the internet, using the two ping
     * servers and, if needed, UPnP port mapping on the router.
     * 
     * @param port The port on which the application listens.
     * @param forceConnect If true, the ping servers are polled until they answer; otherwise a
     *            NotConnectedToNetworkException is thrown if a ping server cannot be reached.
     * @return The local address.
     * @throws NotConnectedToNetworkException Thrown, if a ping server cannot be reached and
     *             polling is not enabled.
     */
    public AddressHandler findLocalAddress(int port,
                                           boolean forceConnect)
            throws NotConnectedToNetworkException, TaskAbortedException {
        if (LocalTestConfig.isTestNetwork()) {
            // In the test network, the configured bind address is used directly
            try {
                // Set without pinging so getMinLatency's assertion also holds in the test network.
                this.minLatency = 10;
                return new GlobalAddressHandler(new SimpleAddress(socket.getBindAddress(), port), //
                        (byte) 0);
            } catch (final UnknownHostException e) {
                throw new ApplicationRuntimeException(
                        "You must provide a bind address when running in the test network",
                        e);
            }
        }
        reportInfo(Messages.getString("ConnectionAnalyzer.1")); //$NON-NLS-1$

        // A ping is sent to each of the two ping servers (A and B). Each server answers with
        // the external address from which it received the ping.

        final SimpleAddress serverA = this.pinger.getPingAddressA();
        final SimpleAddress serverB = this.pinger.getPingAddressB();

        // If a ping fails and polling is not enabled, a NotConnectedToNetworkException is
        // thrown. Otherwise the analysis polls until the ping server answers.
        SimpleAddress answerA = pingServer(forceConnect, serverA, "A");
        // Both servers are asked before comparing. With forceConnect each call can block until its
        // server answers, and server B is only asked after A has answered.
        SimpleAddress answerB = pingServer(forceConnect, serverB, "B");

        // Two different external addresses mean no single address can be published, so analysis
        // fails. With assertions enabled, the IPs must also be equal, not just in the same subnet.
        if (answerA.sameSubnet(answerB)) {
            assert answerA.getInetAddress().equals(answerB.getInetAddress()) : Messages.format(
                    "ConnectionAnalyzer.notsame", answerA, answerB);

            app.net.address.SimpleAddress bestAddress = chooseConnection(serverA, answerA, answerB, port);
            byte addressType = adjustAddressType(bestAddress.getEndpoint(),
                    bestAddress.getType());
            // Statistics are only sent when an application exists, and a failed send is ignored so
            // it never aborts the analysis.
            if(ApplicationManager.hasApplication()) {
                try {
                    Sampler.sample(new NamedConfigMessage(Settings.getInstance().getAccount().getId(),
                            answerA.getInetAddress().getHostAddress(), answerA.getPort(),
                            answerB.getPort(), addressType));
                } catch (RuntimeException e) {
                }
            }
            AddressHandler localAddress = LocalAddress.create(
                    bestAddress.getEndpoint(), addressType);
            ((LocalAddress) localAddress).isReachable();
            logger.info("Local address is: " + localAddress);
            // Listeners get done only on success; every exception path skips it.
            notifyDone();
            return localAddress;
        } else {
            // The two ping servers saw different external addresses
            throw new AddressesDidNotMatchException(answerA, answerB);
        }
    }

    /**
     * Address types chosen here: 0 if the external IP with our port belongs to a local interface,
     * 1 if server A reached us directly or after UPnP mapping, 2 if it reached us only after the
     * hole punching keep-alive, 3 otherwise.
     */
    private app.net.address.SimpleAddress chooseConnection(SimpleAddress serverA, SimpleAddress answerA,
            SimpleAddress answerB, int port) {
        SimpleAddress mappedAddress;
        // Ask ping server A to contact us on the port we listen to. If this works, we can
        // accept incoming connections on that port.
        if (canReachWithPort(serverA, port)) {
            // the external IP address combined with the port we listen to
            mappedAddress = new SimpleAddress(answerA.getAddressBytes(), port);
            reportProgress(Messages.format("ConnectionAnalyzer.acceptConn", mappedAddress));
            int type = isLocalAddress(mappedAddress.getInetAddress()) ? 0
                    : 1;
            return new app.net.address.SimpleAddress(mappedAddress, (byte) type);
        } else if (canReachWithPort(serverA, answerA.getPort())){
            reportProgress(Messages.format("ConnectionAnalyzer.acceptConn", answerA));
            return new app.net.address.SimpleAddress(answerA, (byte) 1);
        } else {
            // Try to open the port on the router using UPnP and check again whether the ping
            // server can reach us on that port.
            boolean mapped = tryUpnpPortMapping(port);
            // Short-circuits, so server A is only asked again when a mapping was added.
            boolean reachable = mapped && canReachWithPort(serverA, port);

            // Report for statistics
            if(ApplicationManager.hasApplication()) {
                try {
                    Sampler.sample(new FlaggedNamedMessage(Settings.getInstance().getAccount().getId(), answerA
                            .getInetAddress().getHostAddress(), mapped, reachable));
                } catch (RuntimeException e) {
                }
            }

            // Since reachable already implies mapped, this branch is taken exactly when the server
            // could not reach us.
            if (!mapped || !reachable) {
                // Check whether the ping server can reach us after we sent a message to the
                // hole punching address.
                if(isReachableBack(serverA)) {
                    reportProgress(Messages.format("ConnectionAnalyzer.acceptFromAddress", answerA));
                    return new app.net.address.SimpleAddress(answerA, (byte) 2);
                } else {
                    reportProgress(Messages.format("ConnectionAnalyzer.notaccept", answerA));
                    return new app.net.address.SimpleAddress(answerA, (byte) 3);
                }
            } else {
                // The router was configured and the ping server reached us on the port we
                // listen to, so the external IP address is combined with that port.
                mappedAddress = new SimpleAddress(answerA.getAddressBytes(), port);
                reportProgress(Messages
                        .format("ConnectionAnalyzer.accept", answerA));
                return new app.net.address.SimpleAddress(mappedAddress, (byte) 1);
            }
        }
    }

    @SneakyThrows
    private void reportInfo(String message) {
        getListener().onMessage(message);
    }

    private void notifyDone() {
        getListener().done();
    }

    @SneakyThrows
    private void reportProgress(String message) {
        getListener().onDetail(message);
    }

    /**
     * Any SocketException or Error while listing interfaces counts as "not local", so callers pick
     * type 1 instead of 0.
     */
    public static boolean isLocalAddress(final InetAddress address) {
        try {
            for (final Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e
                    .hasMoreElements();) {
                final NetworkInterface iface = e.nextElement();
                for (final Enumeration<InetAddress> f = iface.getInetAddresses(); f
                        .hasMoreElements();) {
                    final InetAddress inetAddress = f.nextElement();
                    if (inetAddress.equals(address)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (final Error e) {
            return false;
        } catch (final SocketException e) {
            return false;
        }

    }

    /**
     * Detects the local internet address. Uses the configured bind address if there is one,
     * otherwise the first IPv4 address of a local interface that is not a loopback, wildcard,
     * link-local or multicast address.
     * 
     * @param socket the network settings
     * @return A local address for contacting this node.
     * @throws IOException Thrown, if no valid local address is found.
     */
    public static String findLocalIpAddress(NetworkTuningSettings socket) throws IOException {
        // A configured bind address wins and is returned without any check.
        String remembered = socket.getBindAddress();
        if (remembered != null) {
            return remembered;
        }

        try {
            for (final Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e
                    .hasMoreElements();) {
                final NetworkInterface iface = e.nextElement();
                for (final Enumeration<InetAddress> f = iface.getInetAddresses(); f
                        .hasMoreElements();) {
                    final InetAddress address = f.nextElement();
                    // The first match in the order the OS lists interfaces wins, so on multi-homed
                    // hosts the result depends on that order.
                    if (address instanceof Inet4Address
                            && !address.isLoopbackAddress() // no localhost
                            && !address.isAnyLocalAddress() // no 0.0.0.0
                            && !address.isLinkLocalAddress() // not 169.254.xxx.xxx
                            && !address.isMulticastAddress() // no multicast
                    ) { return address.getHostAddress(); }
                }
            }
        } catch (final Error e) {
            ErrorReporter.reportError(e);
            // Errors are wrapped so callers handle only IOException. A SocketException from the
            // enumeration passes through unwrapped.
            throw (IOException)new IOException().initCause(e);
        }
        throw new IOException("No valid local internet address found");
    }

    private boolean tryUpnpPortMapping(int port) {
        // try to configure the router using UPnP if it exists
        try {
            reportProgress(Messages.getString("OwnAddressDetector.tryrouter"));
            logger.info("Trying to configure connection using UPnP");
            // Discovery waits 1000 ms; null means no gateway answered.
            InternetGatewayDevice[] devices = InternetGatewayDevice.getDevices(1000);
            if (devices == null) {
                reportProgress(Messages.getString("OwnAddressDetector.router.notfound"));
                logger.info("No Internet Gateway Device found");
                return false;
            } else {
                logger.info("Found " + devices.length + " UPnP routers");
            }
            boolean ok = false;
            for (InternetGatewayDevice device : devices) {
                reportProgress(Messages.format("OwnAddressDetector.router.found", device
                        .getIGDRootDevice().getDeviceDefLoc()));

                // clear an existing mapping first
                try {
                    // An existing UDP mapping on this port is removed first. Failures are ignored
                    // and the add below still runs.
                    if (device.getSpecificPortMappingEntry(null, port, "UDP") != null) {
                        device.deletePortMapping(null, port, "UDP");
                    }
                } catch (IOException | UPNPResponseException e1) {
                    // ignored, the mapping is added anyway
                }

                // Maps the same external and internal UDP port to this host's local IP. Lease 0
                // asks the gateway for an unlimited lease. An IOException from findLocalIpAddress
                // ends the loop for all remaining devices.
                boolean mapped = device.addPortMapping("Filebox UPnP", null, port, port, //
                        findLocalIpAddress(socket), 0, "UDP");
                // Success on any one device is enough.
                ok |= mapped;
                logger.info("Could add port mapping on device " + device.toString() + ": " + ok);
            }
            if (ok) {
                reportProgress(Messages.getString("OwnAddressDetector.port.ok"));
            } else {
                reportProgress(Messages.getString("OwnAddressDetector.port.notok"));
            }
            return ok;
        } catch (IOException e1) {
            reportProgress(Messages.format("OwnAddressDetector.router.error", e1.getMessage()));
            return false;
        } catch (UPNPResponseException e1) {
            reportProgress(Messages.format("OwnAddressDetector.router.error", e1.getMessage()));
            return false;
        } catch (Throwable e1) {
            reportProgress(Messages.format("OwnAddressDetector.router.error", e1.getMessage()));
            return false;
        }
    }

    private SimpleAddress pingServer(boolean pollIfFailure, SimpleAddress ipAddress, String server)
            throws NotConnectedToNetworkException {
        // A short attempt first. Its answer also feeds minLatency.
        SimpleAddress returnedIpAddress = pingAddress(ipAddress, true);
        if (returnedIpAddress == null) {
            if (!pollIfFailure) { throw new NotConnectedToNetworkException(
                    "Could not contact ping server " + server); }

            logger.info("Could not ping server " + server + ", starting to poll until connected");
            returnedIpAddress = pollUntilConnected(ipAddress);
        }
        reportProgress(Messages.format("ConnectionAnalyzer.answerfromserver", server,
                returnedIpAddress));

        return returnedIpAddress;

    }

    /**
     * Types 2 and 3 are kept. Any other type becomes 5 when the chosen endpoint does not answer a
     * ping.
     */
    private byte adjustAddressType(SimpleAddress ipAddress, byte addressType) {
        if(addressType == 2 || addressType == 3) {
            return addressType;
        }
        // check whether the address answers a ping
        SimpleAddress externalAddress = pingAddress(ipAddress, false);
        if(externalAddress == null) {
            return 5;
        }
        return addressType;
    }

    @SneakyThrows
    private SimpleAddress pingAddress(SimpleAddress serverAddress, boolean updateAddress) {
        PingMessage answer = this.pinger.request(serverAddress, 7,
                500);
        if (answer == null) { return null; }
        if(updateAddress) {
            // Only server pings reach this, so minLatency reflects the ping servers.
            minLatency = Math.min(minLatency, answer.getSourcePort());
        }
        return answer.getPingSource();
    }

    @SneakyThrows
    private SimpleAddress pollUntilConnected(SimpleAddress ipAddress) {
        PingMessage answer = this.pinger.request(ipAddress, 20000000, 10000);
        // Polling also feeds minLatency, so getMinLatency is valid after a forced connect.
        minLatency = Math.min(minLatency, answer.getSourcePort());            
        return answer.getPingSource();
    }

    /**
     * Asks the ping server to contact us on the given port.
     * 
     * @return True, if the ping server answered, false otherwise.
     */
    @SneakyThrows
    private boolean canReachWithPort(SimpleAddress pingAddress, int port) {
        // The extra arguments ask the server to answer on the given port. Any answer counts as
        // reachable.
        PingMessage pingMessage = this.pinger.request(pingAddress, 7,
                500, port, true, false);
        if(pingMessage != null) {
            return true;
        }
        return false;
    }
    
    @SneakyThrows
    private boolean isReachableBack(SimpleAddress pingAddress) {
        SimpleAddress hpAddress = RequestSender.getPingAddressHp();
        // The keep-alive to the hole punching address must come first. Server A then asks whether
        // a reply through that address gets back to us.
        pinger.keepAlive(hpAddress, 7, 20);
        PingMessage pingMessage = this.pinger.request(pingAddress, 7,
                500, 0, hpAddress);
        if(pingMessage != null) {
            return true;
        }
        return false;
    }

    private int minLatency;
    
    /**
     * Valid only after findLocalAddress returned. Before that the assertion fails when assertions
     * are enabled.
     */
    public int getMinLatency() {
        assert minLatency != Integer.MAX_VALUE;
        return minLatency;
    }

}
