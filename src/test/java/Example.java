// Example caller: records each argument, a line "MMSI field value", then prints the ships
// updated in the last 5 minutes with their fields.
public class Example {

	public static void main(String[] args) {
		// Each argument is passed to add as one line; the test shows only three-word lines are
		// stored.
		for (String query : args)
			RedisConnection.getInstance().add(query);
		for (String mmsi : RedisConnection.getLastNMinutes(5))
			System.out.println(mmsi + " " + RedisConnection.hGetAll(mmsi));
		// Ends the shared connection; a later getInstance call connects again.
		RedisConnection.close();
	}
}
