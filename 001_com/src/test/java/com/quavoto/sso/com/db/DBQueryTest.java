/*
 * Runs DBQuery against an in-memory H2 database: :name placeholders filled from a Map, update
 * counts, rows as Maps, single-value queries, swapping the SQL on an existing object, null
 * results, and colons inside string literals. Each test opens its own connection and closes it in
 * finally.
 */
package com.quavoto.sso.com.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DBQueryTest {

	@Test
	public void updatesAndQueriesByParameterName() throws Exception {
		// Every test names the same in-memory database, which lasts only while a connection to it
		// is open, so the table made here is gone once conn closes.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:dbquery");
		try {
			new DBQuery("create table users (user_id varchar(20), age integer)").update(conn, new HashMap());
			Map param = new HashMap();
			param.put("user_id", "alice");
			param.put("age", Integer.valueOf(30));
			DBQuery insert = new DBQuery("insert into users (user_id, age) values (:user_id, :age)");
			assertEquals(1, insert.update(conn, param));
			param.put("user_id", "bob");
			// The same insert object runs again with the changed map, leaving two rows, and the
			// select below picks one of them by user_id.
			insert.update(conn, param);

			param.put("user_id", "alice");
			Map[] rows = new DBQuery("select user_id, age from users where user_id = :user_id").query(conn, param);
			assertEquals(1, rows.length);
			// The test expects row keys to be upper-case column names and the integer column to
			// come back as BigDecimal.
			assertEquals("alice", rows[0].get("USER_ID"));
			assertEquals(new BigDecimal(30), rows[0].get("AGE"));
		} finally {
			conn.close();
		}
	}

	@Test
	public void setSQLRunsTheNewStatement() throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:dbquery");
		try {
			DBQuery query = new DBQuery("select 1");
			assertEquals(new BigDecimal(1), query.queryOneObject(conn, new HashMap()));
			query.setSQL("select 2");
			assertEquals(new BigDecimal(2), query.queryOneObject(conn, new HashMap()));
		} finally {
			conn.close();
		}
	}

	@Test
	public void nullNumberIsNull() throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:dbquery");
		try {
			// A SQL NULL number is expected back as null, not zero.
			assertNull(new DBQuery("select cast(null as integer)").queryOneObject(conn, new HashMap()));
		} finally {
			conn.close();
		}
	}

	@Test
	public void colonInStringLiteralIsNotAParameter() throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:dbquery");
		try {
			Map param = new HashMap();
			param.put("name", "alice");
			// The :30 sits inside a quoted literal, so only :name is bound.
			assertEquals("alice at 12:30", new DBQuery("select cast(:name as varchar(10)) || ' at 12:30'").queryOneObject(conn, param));
		} finally {
			conn.close();
		}
	}
}
