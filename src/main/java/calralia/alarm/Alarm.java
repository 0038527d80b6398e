package calralia.alarm;

public class Alarm {
}
