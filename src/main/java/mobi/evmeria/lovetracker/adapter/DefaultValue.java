/*
 * Builds three lookup tables of preset choices (places, positions and types). Each table maps a
 * numeric id to a DefaultValue holding that id, a string resource and a drawable resource. Each
 * getter fills its map on first use and then returns the same shared map object, so all callers
 * see one table and any change made through it.
 */
package mobi.evmeria.lovetracker.adapter;

import java.util.HashMap;

import mobi.evmeria.lovetracker.R;

public class DefaultValue {

	/**
	 * Shared by all callers; it starts empty and is filled by the first getDefaultPlaceMap call
	 * that finds it empty.
	 */
	private static HashMap<Long, DefaultValue> defaultPlace = new HashMap<Long, DefaultValue>();
	private static HashMap<Long, DefaultValue> defaultPosition = new HashMap<Long, DefaultValue>();
	private static HashMap<Long, DefaultValue> defaultType = new HashMap<Long, DefaultValue>();

	public static HashMap<Long, DefaultValue> getDefaultPlaceMap() {
		if (defaultPlace == null) {
			defaultPlace = new HashMap<Long, DefaultValue>();
		}
		if (defaultPlace.size() == 0) {
			long index = 0;
			// The key expression reads index before the index++ in the constructor argument runs,
			// so each entry's key equals its id. The first put stores key 0 with id 0 and leaves
			// index at 1, so keys run from 0 to 10 in the listed order.
			defaultPlace.put(index, new DefaultValue(index++, R.string.place_bathroom, 0));
			defaultPlace.put(index, new DefaultValue(index++, R.string.place_bathtub, 0));
			defaultPlace.put(index, new DefaultValue(index++, R.string.place_beach, 0));
			defaultPlace.put(index, new DefaultValue(index++, R.string.place_bed, 0));
			defaultPlace.put(index, new DefaultValue(index++, R.string.place_boat, 0));
			defaultPlace.put(index, new DefaultValue(index++, R.string.place_car, 0));
			defaultPlace.put(index, new DefaultValue(index++, R.string.place_couch, 0));
			defaultPlace.put(index, new DefaultValue(index++, R.string.place_hotel, 0));
			defaultPlace.put(index, new DefaultValue(index++, R.string.place_kitchen, 0));
			defaultPlace.put(index, new DefaultValue(index++, R.string.place_office, 0));
			defaultPlace.put(index, new DefaultValue(index++, R.string.place_shower, 0));
		}
		
		return defaultPlace;
	}

	public static HashMap<Long, DefaultValue> getDefaultPositionMap() {
		if (defaultPosition == null) {
			defaultPosition = new HashMap<Long, DefaultValue>();
		}
		// The map is refilled only when empty, so ids stay 0 to 4 in the listed order; a caller
		// that clears the map gets it rebuilt on the next call.
		if (defaultPosition.size() == 0) {
			long i = 0;
			defaultPosition.put(i, new DefaultValue(i++, R.string.style_missionary, 0));
			defaultPosition.put(i, new DefaultValue(i++, R.string.style_doggy, 0));
			defaultPosition.put(i, new DefaultValue(i++, R.string.style_quickie_fix, 0));
			defaultPosition.put(i, new DefaultValue(i++, R.string.style_reverse_cowgirl, 0));
			defaultPosition.put(i, new DefaultValue(i++, R.string.style_seated_forward_bend, 0));
		}
		
		return defaultPosition;
	}

	public static HashMap<Long, DefaultValue> getDefaultTypeMap() {
		if (defaultType == null) {
			defaultType = new HashMap<Long, DefaultValue>();
		}
		// Uses the same key and id scheme as the place map, giving ids 0 to 9.
		if(defaultType.size() == 0){
			long i = 0;
			defaultType.put(i, new DefaultValue(i++, R.string.type_cyber, 0));
			defaultType.put(i, new DefaultValue(i++, R.string.type_hand, 0));
			defaultType.put(i, new DefaultValue(i++, R.string.type_phone, 0));
			defaultType.put(i, new DefaultValue(i++, R.string.type_toy, 0));
			defaultType.put(i, new DefaultValue(i++, R.string.type_role_play, 0));
			defaultType.put(i, new DefaultValue(i++, R.string.type_oral, 0));
			defaultType.put(i, new DefaultValue(i++, R.string.type_one_night, 0));
			defaultType.put(i, new DefaultValue(i++, R.string.type_quickie, 0));
			defaultType.put(i, new DefaultValue(i++, R.string.type_back, 0));
			defaultType.put(i, new DefaultValue(i++, R.string.type_morning, 0));
		}
		return defaultType;
	}

	private long id;
	private int stringId;
	/**
	 * Every preset entry above passes 0 here, so these tables attach no drawable.
	 */
	private int drawableId;

	public DefaultValue(long id, int stringId, int drawableId) {
		setId(id);
		setStringId(stringId);
		setDrawableId(drawableId);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getStringId() {
		return stringId;
	}

	public void setStringId(int stringId) {
		this.stringId = stringId;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}
}
