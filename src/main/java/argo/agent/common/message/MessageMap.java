package argo.agent.common.message;

import argo.agent.common.protocol.AMPObject;
import argo.agent.common.protocol.AMPObjectType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.msgpack.MessagePackable;
import org.msgpack.packer.Packer;
import org.msgpack.type.MapValue;
import org.msgpack.type.NilValue;
import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;
import org.msgpack.unpacker.Unpacker;

/**
 * Wraps a MessagePack map whose keys are raw string values and turns typed Java values into Value
 * objects on put, and back again on get. Nested maps are copied into MapValue instances, so a
 * whole tree serialises through writeTo. readFrom replaces the wrapped map with the decoded one.
 * The default constructor keeps insertion order through LinkedHashMap. MessagePackableConverter
 * drives both writeTo and readFrom.
 */
public class MessageMap implements MessagePackable, AMPObject {

	/**
	 * Either the LinkedHashMap from the default constructor or a MapValue supplied by the
	 * constructor or by readFrom.
	 */
	private Map<Value, Value> inner = null;

	/**
	 * Create an empty MessageMap.
	 */
	public MessageMap() {
		inner = new LinkedHashMap<Value, Value>();
	}

	public MessageMap(MapValue mapValue) {
		// Stores the given reference itself, so this object and the caller share one map.
		inner = mapValue;
	}

	public boolean containsKey(String key) {
		return inner.containsKey(ValueFactory.createRawValue(key));
	}

	public int size() {
		return inner.size();
	}

	public List<String> keyList() {
		List<String> keyList = new ArrayList<String>();
		for (Value value : inner.keySet()) {
			// Every key is read as a raw string, matching the raw keys that all the put methods
			// create.
			keyList.add(value.asRawValue().getString());
		}
		return keyList;
	}

	public Set<Value> keySet() {
		return inner.keySet();
	}

	public Set<Map.Entry<Value, Value>> entrySet() {
		return inner.entrySet();
	}

	public void putValue(String key, Value value) {
		inner.put(ValueFactory.createRawValue(key), value);
	}

	public void putBoolean(String key, boolean value) {
		inner.put(ValueFactory.createRawValue(key),
				ValueFactory.createBooleanValue(value));
	}

	public void putInt(String key, int value) {
		inner.put(ValueFactory.createRawValue(key),
				ValueFactory.createIntegerValue(value));
	}

	public void putLong(String key, long value) {
		// Both int and long are stored as the same integer value type, so getInt and getLong can
		// read either.
		inner.put(ValueFactory.createRawValue(key),
				ValueFactory.createIntegerValue(value));
	}

	public void putFloat(String key, float value) {
		inner.put(ValueFactory.createRawValue(key),
				ValueFactory.createFloatValue(value));
	}

	public void putDouble(String key, double value) {
		// float and double are both stored as float values, so getFloat and getDouble can read
		// either.
		inner.put(ValueFactory.createRawValue(key),
				ValueFactory.createFloatValue(value));
	}

	public void putString(String key, String value) {
		// A null string is stored as nil, so containsKey is still true and getString gives back
		// null.
		if (value == null) {
			inner.put(ValueFactory.createRawValue(key),
					ValueFactory.createNilValue());
		} else {
			inner.put(ValueFactory.createRawValue(key),
					ValueFactory.createRawValue(value));
		}
	}

	public void putByteArray(String key, byte[] value) {
		if (value == null) {
			inner.put(ValueFactory.createRawValue(key),
					ValueFactory.createNilValue());
		} else {
			inner.put(ValueFactory.createRawValue(key),
					ValueFactory.createRawValue(value));
		}
	}

	public void putMessageMap(String key, MessageMap value) {
		// The nested map is copied into a new MapValue, so later changes to value do not show up
		// here. A null value fails on value.size().
		inner.put(ValueFactory.createRawValue(key), createMapValue(value));
	}

	public void putStringList(String key, List<String> value) {
		// The list itself must be non-null, and null elements are kept as nil entries.
		Value[] array = new Value[value.size()];
		int i = 0;
		for (String str : value) {
			if (str == null) {
				array[i++] = ValueFactory.createNilValue();
			} else {
				array[i++] = ValueFactory.createRawValue(str);
			}
		}
		inner.put(ValueFactory.createRawValue(key),
				ValueFactory.createArrayValue(array));
	}

	public void putByteArrayList(String key, List<byte[]> value) {
		Value[] array = new Value[value.size()];
		int i = 0;
		for (byte[] byteArray : value) {
			if (byteArray == null) {
				array[i++] = ValueFactory.createNilValue();
			} else {
				array[i++] = ValueFactory.createRawValue(byteArray);
			}
		}
		inner.put(ValueFactory.createRawValue(key),
				ValueFactory.createArrayValue(array));
	}

	public void putMessageMapList(String key, List<MessageMap> value) {
		Value[] array = new Value[value.size()];
		int i = 0;
		for (MessageMap messageMap : value) {
			if (messageMap == null) {
				array[i++] = ValueFactory.createNilValue();
			} else {
				array[i++] = createMapValue(messageMap);
			}
		}
		inner.put(ValueFactory.createRawValue(key),
				ValueFactory.createArrayValue(array));
	}

	/**
	 * Flattens the entries into alternating key and value slots. Two entries a→1 and b→2 become
	 * [a, 1, b, 2], an array of length 4.
	 */
	private MapValue createMapValue(MessageMap value) {
		int size = value.size();
		Value[] array = new Value[size * 2];
		int i = 0;
		for (Map.Entry<Value, Value> entry : value.entrySet()) {
			array[i++] = entry.getKey();
			array[i++] = entry.getValue();
		}
		return ValueFactory.createMapValue(array);
	}

	public Value getValue(String key) {
		return inner.get(ValueFactory.createRawValue(key));
	}

	public boolean getBoolean(String key) {
		// The primitive getters call methods on the looked-up value directly, so a missing key
		// throws NullPointerException.
		return inner.get(ValueFactory.createRawValue(key)).asBooleanValue()
				.getBoolean();
	}

	public int getInt(String key) {
		return inner.get(ValueFactory.createRawValue(key)).asIntegerValue()
				.getInt();
	}

	public long getLong(String key) {
		return inner.get(ValueFactory.createRawValue(key)).asIntegerValue()
				.getLong();
	}

	public float getFloat(String key) {
		return inner.get(ValueFactory.createRawValue(key)).asFloatValue()
				.getFloat();
	}

	public double getDouble(String key) {
		return inner.get(ValueFactory.createRawValue(key)).asFloatValue()
				.getDouble();
	}

	public String getString(String key) {
		Value value = getValue(key);
		// Both a missing key and a nil value give null.
		if (value == null || value instanceof NilValue) {
			return null;
		}
		return value.asRawValue().getString();
	}

	public byte[] getByteArray(String key) {
		Value value = getValue(key);
		if (value == null || value instanceof NilValue) {
			return null;
		}
		return value.asRawValue().getByteArray();
	}

	public List<String> getStringList(String key) {
		Value arrayValue = inner.get(ValueFactory
				.createRawValue(key));
		List<String> list = null;
		// Returns null, not an empty list, when the key is missing or holds nil.
		if (arrayValue != null && !(arrayValue instanceof NilValue)) {
			list = new ArrayList<String>();
			for (Value value : arrayValue.asArrayValue()) {
				if (value == null || value instanceof NilValue) {
					list.add(null);
				} else {
					list.add(value.asRawValue().getString());
				}
			}
		}
		return list;
	}

	public List<byte[]> getByteArrayList(String key) {
		Value arrayValue = inner.get(ValueFactory
				.createRawValue(key));
		List<byte[]> list = null;
		if (arrayValue != null && !(arrayValue instanceof NilValue)) {
			list = new ArrayList<byte[]>();
			for (Value value : arrayValue.asArrayValue()) {
				if (value == null || value instanceof NilValue) {
					list.add(null);
				} else {
					list.add(value.asRawValue().getByteArray());
				}
			}
		}
		return list;
	}

	public MessageMap getMessageMap(String key) {
		// A missing key gives a MessageMap wrapping null. A non-map value throws
		// ClassCastException.
		MapValue mapValue = (MapValue) inner.get(ValueFactory
				.createRawValue(key));
		return new MessageMap(mapValue);
	}

	public List<MessageMap> getMessageMapList(String key) {
		Value arrayValue = inner.get(ValueFactory
				.createRawValue(key));
		List<MessageMap> list = null;
		if (arrayValue != null && !(arrayValue instanceof NilValue)) {
			list = new ArrayList<MessageMap>();
			for (Value value : arrayValue.asArrayValue()) {
				// Nil elements become null list entries. Every other element must be a map.
				if (value instanceof NilValue) {
					list.add(null);
					continue;
				}
				MapValue mapValue = (MapValue) value;
				list.add(new MessageMap(mapValue));
			}
		}
		return list;
	}

	public void remove(String key) {
		inner.remove(ValueFactory.createRawValue(key));
	}

	public void clear() {
		inner.clear();
	}

	@Override
	public void writeTo(Packer packer) throws IOException {
		// The whole map, nested values included, is written as one MessagePack map.
		packer.write(inner);
	}

	@Override
	public void readFrom(Unpacker unpacker) throws IOException {
		// The next value in the stream must be a map, otherwise the cast throws
		// ClassCastException.
		MapValue value = (MapValue) unpacker.readValue();
		inner = value;
	}

	@Override
	public String toString() {
		return inner.toString();
	}

	@Override
	public int getType() {
		return AMPObjectType.MESSAGE_MAP;
	}
}
