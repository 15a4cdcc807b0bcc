/*
 * Exercises RedisConnection against a Redis server on localhost and checks the results through a
 * separate Jedis client. setUp flushes the database so the "mmsi" sorted set and the hashes start
 * empty for each test. tearDown resets the IP and sorted-set key, because some tests change them
 * through static setters and the values would otherwise carry into later tests. Sorted-set scores
 * are epoch seconds, which getLastNMinutes measures against the current time.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class RedisConnectionTest {

	/**
	 * Direct client used to seed and inspect data without going through RedisConnection.
	 */
	private Jedis jedis = new Jedis("localhost");

	@Before
	public void setUp() {
		jedis.flushDB();
	}

	@After
	public void tearDown() {
		RedisConnection.setIP("localhost");
		RedisConnection.setSortedSetKey("mmsi");
		jedis.close();
	}

	// scores each member with its place, from 1
	private void score(String... members) {
		for (int i = 0; i < members.length; i++)
			jedis.zadd("mmsi", i + 1, members[i]);
	}

	@Test
	public void addQueryStoresThreeWordLinesOnly() {
		RedisConnection.getInstance().add("244660005 lon 3.1");
		RedisConnection.getInstance().add("244660006 lon");
		// The two-word line is skipped, so only 244660005 reaches the sorted set.
		assertEquals("3.1", jedis.hget("244660005", "lon"));
		assertEquals(Collections.singleton("244660005"), RedisConnection.getLastNMinutes(5));
	}

	@Test
	public void addKeyFieldValueScoresNowInSeconds() {
		RedisConnection.getInstance().add("1", "lat", "51.2");
		assertEquals("51.2", jedis.hget("1", "lat"));
		// A delta of one second lets the clock tick between add and this check.
		assertEquals(System.currentTimeMillis() / 1000.0, jedis.zscore("mmsi", "1"), 1);
	}

	@Test
	public void deleteRemovesOnlyNamedFields() {
		RedisConnection.getInstance().add("1", "lat", "1");
		RedisConnection.getInstance().add("1", "lon", "2");
		RedisConnection.getInstance().add("1", "sog", "3");
		RedisConnection.delete("1", "lat", "sog");
		assertEquals(Collections.singletonMap("lon", "2"), RedisConnection.hGetAll("1"));
	}

	@Test
	public void lastNMinutesNewestFirstWithinWindow() {
		long now = System.currentTimeMillis() / 1000;
		jedis.zadd("mmsi", now - 100, "1");
		jedis.zadd("mmsi", now - 10, "2");
		// A 5-minute window spans 300 seconds, so now-301 falls just outside it and "3" is left
		// out, while "2" (now-10) comes before "1".
		jedis.zadd("mmsi", now - 301, "3");
		assertEquals(Arrays.asList("2", "1"), new ArrayList<>(RedisConnection.getLastNMinutes(5)));
	}

	@Test
	public void rangesByScoreKeepBoundsAndOrder() {
		score("1", "2", "3", "4");
		// Both bounds are inclusive: scores 2..3 return "2","3", and the reverse call takes the
		// high bound first.
		assertEquals(Arrays.asList("2", "3"), new ArrayList<>(RedisConnection.getRangeByScore(2, 3)));
		assertEquals(Arrays.asList("3", "2"), new ArrayList<>(RedisConnection.getReverseRangeByScore(3, 2)));
	}

	@Test
	public void removalsByRankScoreAndMember() {
		score("1", "2", "3", "4", "5");
		RedisConnection.removeRangeByRank(0, 0);
		RedisConnection.removeRangeByScore(4, 5);
		RedisConnection.removeElementByNo("3");
		// Rank 0 removes "1", scores 4..5 remove "4" and "5", and the member call removes "3",
		// leaving only "2".
		assertEquals(Collections.singleton("2"), jedis.zrange("mmsi", 0, -1));
	}

	@Test
	public void setSortedSetKeyMovesLaterCalls() {
		RedisConnection.setSortedSetKey("other");
		RedisConnection.getInstance().add("1", "lat", "1");
		// The hash still lives at key "1"; only the sorted set moves to "other".
		assertFalse(jedis.exists("mmsi"));
		assertEquals(Collections.singleton("1"), RedisConnection.getLastNMinutes(5));
	}

	@Test
	public void closeThenGetInstanceWorksAgain() {
		RedisConnection.close();
		RedisConnection.getInstance().add("1", "lat", "1");
		assertEquals("1", jedis.hget("1", "lat"));
	}

	@Test
	public void setIPMovesTheConnection() {
		RedisConnection.setIP("127.0.0.2");
		// The test expects no server at this address, so the first call fails to connect.
		assertThrows(JedisConnectionException.class, () -> RedisConnection.hGetAll("1"));
		RedisConnection.setIP("localhost");
		RedisConnection.getInstance().add("1", "lat", "1");
		assertEquals("1", jedis.hget("1", "lat"));
	}
}
