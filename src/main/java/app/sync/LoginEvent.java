/*
 * Mutable holder for one SessionEvent (LOGIN, EXIT or EXPIRE), which is null until setEvent runs.
 */
package app.sync;

public class LoginEvent {

	public enum SessionEvent {
		LOGIN, EXIT, EXPIRE;
		
		public static SessionEvent[] all() {return SessionEvent.values();}
	}
	
	
	public SessionEvent event;
	
	public LoginEvent() {}
	
	public SessionEvent getEvent() {return this.event;}

	public void setEvent(SessionEvent e) {this.event = e;}
}
