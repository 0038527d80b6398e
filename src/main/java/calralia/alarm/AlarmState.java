package calralia.alarm;

public class AlarmState {
}
