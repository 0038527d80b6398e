/*
 * Keeps a fixed list of alarms and joins their names into one line of text.
 */
package calralia.alarm;

import java.util.Arrays;
import java.util.List;

/**
 * The alarms an element has; set on the element with Element.setAlarmState.
 */
public class AlarmState {

	private List<Alarm> alarms;

	public AlarmState(Alarm... alarms) {
		// Arrays.asList wraps the given array without copying it.
		this.alarms = Arrays.asList(alarms);
	}

	/**
	 * What the alarm bubble shows: the alarms' names, or null without alarms.
	 */
	public String getText() {
		if (alarms.isEmpty()) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (Alarm alarm : alarms) {
			if (text.length() > 0) {
				text.append(", ");
			}
			// e.g. alarms named A and B give "A, B".
			text.append(alarm.getName());
		}
		return text.toString();
	}
}
