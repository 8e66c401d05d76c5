package com.fenvovel.sdk.logshed;

/**
 * LogShedUserEvent is used to create various kind of user's event depends on the data received from the SDK client.
 */
public class LogShedUserEvent extends LogShedGeneralEvent {

	private static final String KEY_LOG_CONTEXT = "log_context";
	private static final String KEY_EVENT_NAME = "event_name";
	private static final String KEY_SCHEMA_DEFINITION = "schema_definition";

	/**
	 * Used when an event is rebuilt from a cached JSON line via fromJSonPacket.
	 */
	public LogShedUserEvent() {
		super();
	}

	/**
	 * Mutable context attributes are refreshed first, so each event carries a snapshot of the
	 * context as it was at creation time.
	 */
	public LogShedUserEvent( String eventName, String schemaDefinition ) {
		super();
		if ( eventAttributes != null ) {
			LogShedContext.getInstance().updateMutableContextAttributes();
			eventAttributes.put( KEY_LOG_CONTEXT, LogShedContext.getInstance().toJsonPacket() );
			eventAttributes.put( KEY_EVENT_NAME, eventName );
			eventAttributes.put( KEY_SCHEMA_DEFINITION, schemaDefinition );
		}
	}

}
