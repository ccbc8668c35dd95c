/*
 * Converts a per-resource map, in which each outer string key holds an inner map of strings to
 * counts, to and from MapDB's binary form for the file-backed store. The layout is an int outer
 * count, then for each outer key its UTF string, an int inner count and that many UTF key and int
 * value pairs.
 */
package com.e1c.langtool.v8.dt.internal.camelcase;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import org.mapdb.Serializer;

public final class ResourceDataSerializer implements Serializer<Map<String, Map<String, Integer>>>, Serializable {

	private static final long serialVersionUID = -4918833564697114906L;

	public int fixedSize() {
		// -1 tells MapDB that encoded values vary in length.
		return -1;
	}

	@Override
	public void serialize(DataOutput out, Map<String, Map<String, Integer>> map) throws IOException {
		Objects.requireNonNull(out);
		Objects.requireNonNull(map);
		out.writeInt(map.size());
		for (Map.Entry<String, Map<String, Integer>> entry : map.entrySet()) {
			out.writeUTF(entry.getKey());
			Map<String, Integer> internalMap = entry.getValue();
			out.writeInt(internalMap.size());
			for (Map.Entry<String, Integer> iEntry : internalMap.entrySet()) {
				out.writeUTF(iEntry.getKey());
				out.writeInt(iEntry.getValue());
			}
		}
	}

	@Override
	public Map<String, Map<String, Integer>> deserialize(DataInput in, int available) throws IOException {
		Map<String, Map<String, Integer>> map = new HashMap<>();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			// each outer key gets its own inner map
			Map<String, Integer> internalMap = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);
			map.put(in.readUTF(), internalMap);
			int iSize = in.readInt();
			for (int j = 0; j < iSize; j++) {
				internalMap.put(in.readUTF(), in.readInt());
			}
		}
		return map;
	}
}
