package COM.activesw.api.client;

/**
 * Stand-in for the Broker client API's subscription: an event type and a filter.
 */
public class BrokerSubscription {

	public String event_type;
	public String filter;

	public BrokerSubscription(String i_eventType, String i_filter) {
		event_type = i_eventType;
		filter = i_filter;
	}
}
