package server;

import app.settings.AppDirectories;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.platform.LanladexInfo;

import crypto2.KeyPairHolder;

import io.bytes.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.Map;

import protocol.codec.ByteWritable;
import services.ServiceLocator;

/**
 * Stand-in (not the service's code) for the service's servers, answering on this machine. It
 * plays the proxy that the client sends every server type through: each request frame is the
 * int32 length of the rest, the server type byte, the short sequence number and the request
 * (net.socket.ServerTypedSocket); each reply frame is the int32 length of the payload (negative
 * for a serialized RemoteException), the sequence number and the payload (net.socket.ClientReader).
 * It keeps what the client sends in memory and answers from that.
 *
 * Start: java server.StandInServer [DIR]. It writes its server key (hex) to DIR/serverkey and the
 * signer key of its upload permissions (UPLOADAUTHORITY) to DIR/signerkey; the
 * client runs with -Dlanladex.localtest=true -Dlanladex.server.proxy=127.0.0.1
 * -Dlanladex.serverkey=HEX -Dlanladex.signerkey=HEX.
 */
public class StandInServer extends Thread
{
	private final ServerSocket socket;
	private final KeyPairHolder serverKeys = new KeyPairHolder();
	private final KeyPairHolder signerKeys = new KeyPairHolder();
	private final Map<EServerType, ServerHandler> handlers = new EnumMap<EServerType, ServerHandler>(EServerType.class);
	private final StorageNodes storageNodes;

	public StandInServer() throws IOException
	{
		super("stand-in server");
		setDaemon(true);
		socket = new ServerSocket(EServerType.PROXY.getPort(EServiceType.FRONTEND), 50, InetAddress.getLoopbackAddress());
		handlers.put(EServerType.MACHINE, new MachineServer(this));
		handlers.put(EServerType.MANAGEMENT, new ManagementServer());
		handlers.put(EServerType.IDENTITY, new IdentityServer(this));
		handlers.put(EServerType.META, new MetaServer(this));
		handlers.put(EServerType.CONTENT, new ContentServer());
		handlers.put(EServerType.NOTIFICATION, new NotificationServer(this));
		handlers.put(EServerType.LOGGING, new LoggingServer());
		handlers.put(EServerType.UPLOADAUTHORITY, new UploadAuthorityServer(this, signerKeys));
		handlers.put(EServerType.LIST, new ListServer(this));
		try {
			storageNodes = new StorageNodes(Files.createTempDirectory("standin-nodes").toFile());
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	public static void main(String[] args) throws Exception
	{
		// the server table it hands out (ManagementServer) must be this machine's
		System.setProperty("lanladex.localtest", "true");
		StandInServer server = new StandInServer();
		File dir = new File(args.length > 0 ? args[0] : ".");
		dir.mkdirs();
		FileWriter out = new FileWriter(new File(dir, "serverkey"));
		out.write(server.getServerKeyHex());
		out.close();
		out = new FileWriter(new File(dir, "signerkey"));
		out.write(server.getSignerKeyHex());
		out.close();
		// its storage node checks the permissions it is shown with this key, as a client does
		System.setProperty("lanladex.signerkey", server.getSignerKeyHex());
		// a storage node answers peers while its process has settings and its store registered,
		// as in the program; this process has no program of its own
		LanladexInfo info = new LanladexInfo(new String[] { "-basepath", new File(dir, "settings").getPath() });
		app.settings2.Settings.initialize(ApplicationManager.getInstance(), info, AppDirectories.from(info), null);
		ServiceLocator.register(server.storageNodes);
		System.out.println("stand-in server on 127.0.0.1:" + server.socket.getLocalPort() + ", key in " + new File(dir, "serverkey"));
		server.run();
	}

	public ServerHandler getHandler(EServerType type) { return handlers.get(type); }

	/**
	 * The addresses of the storage nodes on this machine (StorageNodes), which an upload
	 * permission names as receivers.
	 */
	public app.net.address.Address[] getStorageNodeAddresses()
	{
		return storageNodes.getAddresses();
	}

	public app.net.address.Address getStorageNodeAddress()
	{
		return storageNodes.getAddresses()[0];
	}

	public KeyPairHolder getServerKeys()
	{
		return serverKeys;
	}

	public String getServerKeyHex()
	{
		return hex(serverKeys);
	}

	/** the public key that the upload permissions are signed with (-Dlanladex.signerkey) */
	public String getSignerKeyHex()
	{
		return hex(signerKeys);
	}

	private static String hex(KeyPairHolder keys)
	{
		ByteBuffer b = ByteBuffer.allocate(2048);
		keys.getPublicKey().toBytes(b);
		b.flip();
		byte[] bytes = IoUtils.toBytes(b);
		return FormatUtils.bytesToHex(bytes, bytes.length);
	}

	public void close() throws IOException
	{
		socket.close();
		storageNodes.close();
	}

	@Override
	public void run()
	{
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				Thread t = new Thread("stand-in connection") {
					@Override
					public void run()
					{
						serve(s);
					}
				};
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s)
	{
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				ByteBuffer request = ByteBuffer.wrap(frame);
				EServerType type = EServerType.createFromDataAsByte(request);
				short sequence = request.getShort();
				byte[] payload;
				boolean failed = false;
				try {
					ServerHandler handler = handlers.get(type);
					if (handler == null) {
						throw new RemoteException("no stand-in for " + type);
					}
					ByteWritable reply = handler.handle(request.slice());
					ByteBuffer b = ByteBuffer.allocate(1 << 20);
					reply.toBytes(b);
					b.flip();
					payload = IoUtils.toBytes(b);
				} catch (RuntimeException e) {
					RemoteException remote = e instanceof RemoteException ? (RemoteException) e : new RemoteException(e.toString());
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream o = new ObjectOutputStream(bytes);
					o.writeObject(remote);
					o.close();
					payload = bytes.toByteArray();
					failed = true;
				}
				synchronized (out) {
					out.writeInt(failed ? -payload.length : payload.length);
					out.writeShort(sequence);
					out.write(payload);
					out.flush();
				}
			}
		} catch (IOException e) {
			// connection closed
		}
	}
}
