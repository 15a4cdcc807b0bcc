import java.util.Date;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;

public class RedisConnection {

	private static RedisConnection instance;
	private static String SORTED_SET_KEY = "mmsi";
	private static String IP = "localhost";
	private static Jedis JEDIS = new Jedis(IP);

	public static RedisConnection getInstance() {
		if (instance != null)
			return instance;
		else {
			instance = new RedisConnection();
			return instance;
		}
	}

	// adds key and field to db with time
	public void add(String query) {
		// if less or more field given, not working correctly
		if (query.split(" ").length != 3) {
			System.out.println("ILLEGAL INPUT: " + query);
			return;
		}
		// adds with current time UNIX
		JEDIS.zadd(SORTED_SET_KEY,
				(int) Math
						.round(new Date().getTime() / 1000.0),
				getMMSI(query));
		JEDIS.hset(getMMSI(query), getField(query), getValue(query));
	}

	// adds key and field to db with time
	public void add(String key, String field, String value) {
		// adds with current time in UNIX
		JEDIS.zadd(SORTED_SET_KEY,
				(int) Math
						.round(new Date().getTime() / 1000.0),
				key);
		JEDIS.hset(key, field, value);
	}



	private RedisConnection() {
	}

	private String getMMSI(String value) {
		return value.split(" ")[0];
	}

	private String getField(String value) {
		return value.split(" ")[1];
	}

	private String getValue(String value) {
		return value.split(" ")[2];
	}

	// deletes the given fields from the hash stored at key
	public static void delete(String key, String... args) {
		JEDIS.hdel(key, args);
	}

	public static Set<String> getLastNMinutes(int N) {
		int time = (int) Math
				.round(new Date().getTime() / 1000.0);
		// Redis takes max before min here, so this returns members scored within the last N*60
		// seconds, newest first (N=5 gives a 300-second window).
		return JEDIS.zrevrangeByScore(SORTED_SET_KEY, time, time - 60 * N);
	}

	public static Map<String, String> hGetAll(String id) {
		return JEDIS.hgetAll(id);
	}

	// removes an element by its rank in the db
	// example min 0 max 0 means it removes the first element
	public static void removeRangeByRank(long min, long max) {
		JEDIS.zremrangeByRank(SORTED_SET_KEY, min, max);
	}

	// removes elements by their scores between min and max
	public static void removeRangeByScore(double min, double max) {
		JEDIS.zremrangeByScore(SORTED_SET_KEY, min, max);
	}

	// removes an member from db by mmsi
	public static void removeElementByNo(String value) {
		JEDIS.zrem(SORTED_SET_KEY, value);
	}

	public static Set<String> getRangeByScore(double min, double max) {
		return JEDIS.zrangeByScore(SORTED_SET_KEY, min, max);
	}

	/**
	 * Takes max before min, like the Redis command.
	 */
	public static Set<String> getReverseRangeByScore(double max, double min) {
		return JEDIS.zrevrangeByScore(SORTED_SET_KEY, max, min);
	}

	public static void close() {
		JEDIS.close();
		instance = null;
	}

	public static void setIP(String IP) {
		RedisConnection.IP = IP;
		JEDIS.close();
		JEDIS = new Jedis(IP);
	}

	public static void setSortedSetKey(String sortedSetKey) {
		SORTED_SET_KEY = sortedSetKey;
	}


}
