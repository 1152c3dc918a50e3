package COM.activesw.api.client;

import com.wm.app.b2b.server.ns.Namespace;

import java.util.Vector;

/**
 * Stand-in for the Broker client API's administration client. There is no
 * network: the one Broker is the one the namespace descriptor's broker lines
 * name, and its clients and subscriptions are the descriptor's subscription
 * lines.
 */
public class BrokerAdminClient {

	private boolean m_isDestroyed = false;

	/**
	 * Connects to the Broker on a host.
	 * @throws BrokerException when the descriptor names no such Broker
	 */
	public BrokerAdminClient(String i_brokerHost, String i_brokerName, String i_clientId, String i_clientGroup,
			String i_applicationName, Object i_connectionDescriptor) throws BrokerException {
		// Client id, group, application name and descriptor are ignored here; the real client
		// connects to the Broker with them.
		if (!String.valueOf(i_brokerHost).equals(Namespace.getBrokerSetting("brokerHost"))
				|| !String.valueOf(i_brokerName).equals(Namespace.getBrokerSetting("brokerName"))) {
			throw new BrokerException("No Broker '" + i_brokerName + "' on '" + i_brokerHost + "'.");
		}
	}

	/** The ids of the clients subscribed to an event type, each once. */
	public String[] getClientIdsWhichAreSubscribed(String i_eventType) throws BrokerException {
		Vector xResult = new Vector();
		String[][] xSubscriptions = subscriptions();
		for (int xF = 0; xF < xSubscriptions.length; xF++) {
			if (xSubscriptions[xF][1].equals(i_eventType) && !xResult.contains(xSubscriptions[xF][0])) {
				xResult.add(xSubscriptions[xF][0]);
			}
		}
		return (String[]) xResult.toArray(new String[0]);
	}

	/** The subscriptions of a client. */
	public BrokerSubscription[] getClientSubscriptionsById(String i_clientId) throws BrokerException {
		Vector xResult = new Vector();
		String[][] xSubscriptions = subscriptions();
		for (int xF = 0; xF < xSubscriptions.length; xF++) {
			if (xSubscriptions[xF][0].equals(i_clientId)) {
				xResult.add(new BrokerSubscription(xSubscriptions[xF][1], xSubscriptions[xF][2]));
			}
		}
		return (BrokerSubscription[]) xResult.toArray(new BrokerSubscription[0]);
	}

	public void destroy() throws BrokerException {
		m_isDestroyed = true;
	}

	private String[][] subscriptions() throws BrokerException {
		if (m_isDestroyed) {
			throw new BrokerException("The client is destroyed.");
		}
		return Namespace.getSubscriptions();
	}
}
