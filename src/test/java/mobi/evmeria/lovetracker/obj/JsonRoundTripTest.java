/*
 * Round-trips the model objects through their JSON forms and checks which fields come back. User
 * and Love are written with toJsonObj, reparsed from the string form and read back with
 * parseJsonStr. Reminder uses its string form and Place its JSONObject form. The tests also check
 * how setters handle empty or malformed input.
 */
package mobi.evmeria.lovetracker.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import mobi.evmeria.lovetracker.AppTest;

public class JsonRoundTripTest extends AppTest {

	@Test
	public void userKeepsItsSettingsAndDropsEmptyPeriods() throws Exception {
		User user = new User();
		user.setId(5);
		user.setName("Me");
		user.setCurrentUser(User.CURRENT_USER);
		user.setPassword("1234");
		user.setEmail("me@example.com");
		user.setFirstDayOfWeek(1);
		user.setDateFormatIndex(4);
		Pill pill = new Pill();
		pill.setId(77);
		pill.setName("P");
		pill.setHide(true);
		user.getPillArray().add(pill);
		Period period = new Period();
		period.setStartDate(1000);
		user.getPeriodArray().add(period);
		// This Period keeps its default start date. The copy holds only the first period, so this
		// one is dropped during the round trip.
		user.getPeriodArray().add(new Period());
		Place place = new Place();
		place.setId(12);
		place.setCustomName("Garden");
		user.getPlaceArray().add(place);
		user.getOvulationReminder().setHour(21);
		user.getPregnancyChanceReminder().setOpen(false);

		User copy = new User();
		// Parsing from new JSONObject(toString()) rather than the object itself makes nested
		// values come back from text, not from shared objects.
		copy.parseJsonStr(new JSONObject(user.toJsonObj().toString()));
		assertEquals(5, copy.getId());
		assertEquals("Me", copy.getName());
		assertEquals(User.CURRENT_USER, copy.getCurrentUser());
		assertEquals("1234", copy.getPassword());
		assertEquals("me@example.com", copy.getEmail());
		assertEquals(1, copy.getFirstDayOfWeek());
		assertEquals(4, copy.getDateFormatIndex());
		assertEquals(77, copy.getPillArray().get(0).getId());
		assertTrue(copy.getPillArray().get(0).isHide());
		assertEquals(1, copy.getPeriodArray().size());
		assertEquals(1000, copy.getPeriodArray().get(0).getStartDate());
		assertEquals("Garden", copy.getPlaceArray().get(0).getCustomName());
		assertEquals(21, copy.getOvulationReminder().getHour());
		assertFalse(copy.getPregnancyChanceReminder().isOpen());

		// An empty settings string leaves the password that was already parsed in place instead of
		// clearing it.
		copy.setSettings("");
		assertEquals("1234", copy.getPassword());
	}

	@Test
	public void loveKeepsItsOtherFields() throws Exception {
		Love love = new Love();
		love.setId(3);
		love.setUid(5);
		love.setStartTime(12345);
		love.setSeconds(600);
		love.setPlace("[{\"id\":1}]");
		love.setType("[{\"id\":2}]");
		love.setPosition("[{\"id\":3}]");
		love.setPill("[{\"id\":77}]");
		love.setNote("note");
		love.setRate(3.5f);
		love.setHaveCondom(true);

		Love copy = new Love();
		copy.parseJsonStr(new JSONObject(love.toJsonObj().toString()));
		// Comparing the two serialized forms checks every field at once. The asserts after it pin
		// a float rate and a boolean by value.
		assertEquals(love.toJsonObj().toString(), copy.toJsonObj().toString());
		assertEquals(3.5f, copy.getRate(), 0f);
		assertTrue(copy.isHaveCondom());
		assertEquals("note", copy.getNote());
		assertEquals("[{\"id\":77}]", copy.getPill());

		// Malformed JSON given to setOther does not throw, since the test would fail, and the note
		// read earlier stays as it was.
		copy.setOther("{broken");
		assertEquals("note", copy.getNote());
	}

	@Test
	public void reminderAndPlaceKeepTheirFields() {
		// Two arguments set the id and the ahead days, as the assert on 2 below shows. Reminder(0)
		// is a blank target to parse into.
		Reminder reminder = new Reminder(ReminderConstant.getPeriodReminderId(), 2);
		reminder.setHour(7);
		reminder.setMinute(45);
		reminder.setOpen(false);
		reminder.setMsg("text");
		Reminder copy = new Reminder(0);
		copy.parseJsonStr(reminder.toJsonStr());
		assertEquals(reminder.toJsonStr(), copy.toJsonStr());
		assertEquals(2, copy.getAheadDays());
		// With an empty object, the missing key gives an ahead-day count of 1, and open reads
		// false, the same value parsed before.
		copy.parseJsonStr("{}");
		assertEquals(1, copy.getAheadDays());
		assertFalse(copy.isOpen());

		Place place = new Place();
		place.setId(4);
		place.setCustomName("Tent");
		place.setHide(true);
		Place placeCopy = new Place();
		placeCopy.parseJson(place.toJsonObj());
		assertEquals(4, placeCopy.getId());
		assertEquals("Tent", placeCopy.getName(app, Place.PLACE));
		assertTrue(placeCopy.isHide());
		// With the custom name cleared, getName falls back to the built-in name for this id and
		// model: Boat for place 4.
		placeCopy.setCustomName("");
		assertEquals("Boat", placeCopy.getName(app, Place.PLACE));
	}
}
