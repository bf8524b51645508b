/*
 * Stores a route as an ordered list of addresses plus the legs between them, with the legs keyed
 * by odd integers. repair rebuilds both collections: it drops unusable entries, recovers missing
 * addresses from leg geometry and re-keys the legs to the compacted positions.
 */
package de.mirorix.objects;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.SessionManager;
import de.mirorix.helpers.LocationConverter;
import de.mirorix.routing.RoutingResult;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;

@OAModel
public class RoutingContainer {

	@SerializedName("routingItems")
	private Vector<RoutingAddress>              mAddresses;

	@SerializedName("routingResults")
	private TreeMap<Integer, RoutingResult>     mResults;

	public void repair() {

		final Vector<RoutingAddress>        addresses = new Vector<>();
		final TreeMap<Integer, RoutingResult>   results = new TreeMap<>();

		RoutingAddress  addr;
		RoutingResult   res;
		ArrayList<Location> list;

		for (int i = 0; i < getAddressSize(); i++) {
			addr    = null;
			res     = null;

			try {
				// An element of another runtime type fails the cast here; the error is logged and
				// the slot is treated as missing.
				addr = mAddresses.get(i);
			} catch (final ClassCastException e) {
				AppLog.error(getClass(), e.getMessage());
			}

			// Ab hier nur mit "getKey()"
			// key == i+1+i
			try {
				res = mResults.get(getKey(i));
			} catch (final ClassCastException e) {
				AppLog.error(getClass(), e.getMessage());
			}

			// A missing address is rebuilt from the first point of the following leg's geometry.
			// If no points come out, both the address and its leg are dropped.
			if (addr == null && res != null) {
				list = SessionManager.parseLocations(res.getGeometryString());
				if (list.size() > 0) {
					addr = LocationConverter.toRoutingAddress(list.get(0));
				}
			}

			if (addr != null) {
				addresses.add(addr);
				if (res != null) {
					// The key comes from the new index, so a leg stays with its address when
					// earlier entries were dropped.
					results.put(getKey(addresses.size() - 1), res);
				}
			}
		}

		// The results are copied back into the existing collections instead of replacing the
		// fields.
		mAddresses.clear();
		mAddresses.addAll(addresses);
		mResults.clear();
		mResults.putAll(results);
	}

	public int getAddressSize() {
		return mAddresses.size();
	}
	public RoutingAddress getAddress(int i) {
		return mAddresses.get(i);
	}
	public int getResultSize() {
		return mResults.size();
	}
	public RoutingResult getResult(int i) {
		return mResults.get(getKey(i));
	}

	// key == i+1+i
	private int getKey(int i) {
		// The leg after address i gets key 2i+1, so i=0 gives 1 and i=2 gives 5. The last address
		// and any out-of-range index give -1.
		return i >= 0 && i < getAddressSize()-1 ? i+1+i : -1;
	}
}
