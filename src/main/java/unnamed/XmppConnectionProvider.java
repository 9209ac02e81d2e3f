package unnamed;

import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Process-wide singleton that owns the one XMPP connection and mirrors its close and reconnect
 * events into the engine's login flag.
 */
public class XmppConnectionProvider implements ConnectionListener {

	public static String connectionAction =
		"cn.melleza.xmppconnectioned";
	private static XmppConnectionProvider instance = new XmppConnectionProvider();
	private XMPPConnection connection;
	private boolean connected;
	
	private XmppConnectionProvider(){
	}
	
	public static XmppConnectionProvider getInstance(){
		return instance;
	}
	
	/**
	 * Connects to the server
	 * @param username The username of the user client wants to connect with
	 * @param password The password of the user client wants to connect with
	 * @param resource The resource to log in with
	 * @throws XMPPException
	 */
	public void connect(String username, String password,String resource) throws XMPPException {
		Log.e("Corvex-ConnectionProvider","Init");
		// Host, port and service name are fixed; 5222 is the standard XMPP client port.
		ConnectionConfiguration config = new ConnectionConfiguration(
				"xmpp.example", 
				5222, 
				"chat.example");
		
        config.setSASLAuthenticationEnabled(true);
        // In Smack, SecurityMode.required fails the connection when the server offers no TLS, so
        // the login never goes out unencrypted.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        config.setCompressionEnabled(false);

		config.setReconnectionAllowed(true); 
		config.setRosterLoadedAtLogin(true);
		
		config.setDebuggerEnabled(true);
		
		// Any earlier connection is dropped first, so repeated calls never leave two connections
		// open.
		if(connection != null)
		{
			connection.disconnect();
			connection = null;
		}
		connection = new XMPPConnection(config);                                                         
		Log.e("Corvex-ConnectionProvider","Connecting to server...");
		// connect and login throw XMPPException on failure. In that case connected is not set and
		// no listener is added.
		connection.connect();
		Log.e("Corvex-ConnectionProvider","Server connected");
		Log.e("Corvex-ConnectionProvider","Start to login");
		connection.login(username, password, resource);
		Log.e("Corvex-ConnectionProvider","Login done");
		getInstance().setConnected(true);

		// The listener is added only after a successful login, so closes during connect or login
		// never reach the engine flag.
		connection.addConnectionListener(this);
	}
	
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	public XMPPConnection getConnection(){
		return this.connection;
	}
	
	@Override
	public void connectionClosed() {
		Log.e("Corvex-Conn","connectionClosed()");
		// Both normal and error closes mark the engine logged out; a successful automatic
		// reconnect marks it logged in again.
		Engine.getInstance().setLoggedIn(false);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.e("Corvex-Conn","connectionClosedOnError(Exception arg0)");
		Engine.getInstance().setLoggedIn(false);
	}

	@Override
	public void reconnectingIn(int seconds) {
			// Waiting to reconnect leaves the login flag unchanged.
			Log.e("Corvex-Conn","reconnectingIn(int arg0)");
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.e("Corvex-Conn","reconnectionFailed(Exception arg0)");
		Engine.getInstance().setLoggedIn(false);
	}

	@Override
	public void reconnectionSuccessful() {
			Log.e("Corvex-Conn","reconnectionSuccessful()");
			Engine.getInstance().setLoggedIn(true);
	}
}
