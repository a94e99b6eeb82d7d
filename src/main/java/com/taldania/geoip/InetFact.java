/*
 * Exposes the result of a GeoIP lookup as a tree of dynamic facts. Each InetFact holds one static
 * translation map, which turns short keys into GeoIP field names, plus a GeoIpData record that it
 * shares with its children. Setting "address" fetches that record from the GeoIpProviderFactory
 * provider and builds the child facts isp, org, sld, tld, network and location, with country and
 * coords under location. get, the iterator and toString all resolve a key through translationMap
 * and then geoRecord.getValue. Keys that are not translated fall back to DynamicFact. addInetChild
 * needs this fact's factName to be set and an active fact factory.
 */
package com.taldania.geoip;

import com.rsa.csd.api.facts.AbstractFactory;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.FactName;
import com.rsa.csd.api.facts.InitializationException;
import com.rsa.csd.api.facts.NotFoundException;
import com.rsa.csd.api.facts.SerializationException;
import com.rsa.csd.api.geoip.GeoIPException;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.api.geoip.GeoIpProvider;
import com.rsa.csd.api.geoip.GeoIpProviderFactory;
import com.rsa.csd.common.NotImplementedException;
import com.rsa.csd.facts.DynamicFact;

import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.ConversionException;

public class InetFact extends DynamicFact {

	/**
	 * Translation map for the top-level fact, installed by the public no-argument constructor; the
	 * other static maps are used only by the children built in set.
	 */
	protected static Map<String, String> inetMap = new HashMap<String, String>();
	protected static Map<String, String> locationMap = new HashMap<String, String>();
	protected static Map<String, String> networkMap = new HashMap<String, String>();
	protected static Map<String, String> countryMap = new HashMap<String, String>();
	protected static Map<String, String> coordMap = new HashMap<String, String>();
	protected static Map<String, String> ispMap = new HashMap<String, String>();
	protected static Map<String, String> orgMap = new HashMap<String, String>();
	protected static Map<String, String> sldMap = new HashMap<String, String>();
	protected static Map<String, String> tldMap = new HashMap<String, String>();

	protected static Map<String, String> factMap = new HashMap<String, String>();

	static {
		//top level values for the top fact
		inetMap.put("geofile", "ip.version");
		inetMap.put("locationConfidence", "ip.location.cf");
		
		locationMap.put("id", "ip.location");
		locationMap.put("continent", "ip.location.continent");
		locationMap.put("region", "ip.location.region.text");
		locationMap.put("state", "ip.location.state");
		locationMap.put("city", "ip.location.city");
		locationMap.put("postalCode", "ip.location.postalcode");
		locationMap.put("phonePrefix", "ip.location.dialcode");
		locationMap.put("timezone", "ip.location.timezone");
		locationMap.put("dma", "ip.location.dma");
		locationMap.put("msa", "ip.location.msa");
		locationMap.put("pmsa", "ip.location.pmsa");
		locationMap.put("language", "ip.location.language");

		networkMap.put("id", "ip.network");
		networkMap.put("cidr", "ip.network.cidr");
		networkMap.put("connectionType", "ip.network.conntype");
		networkMap.put("lineSpeed", "ip.network.linespeed");
		networkMap.put("routingType", "ip.network.routingtype");
		networkMap.put("isAOL", "ip.network.aol");
		networkMap.put("asn", "ip.network.asn");

		countryMap.put("id", "ip.location.country");
		countryMap.put("code", "ip.location.country.code");

		coordMap.put("latitude", "ip.location.coordinate.latitude");
		coordMap.put("longitude", "ip.location.coordinate.longitude");

		ispMap.put("id", "ip.isp");
		ispMap.put("value", "ip.isp.text");

		orgMap.put("id", "ip.org");
		orgMap.put("value", "ip.org.text");

		sldMap.put("id", "ip.sld");
		sldMap.put("value", "ip.sld.text");

		tldMap.put("id", "ip.tld");
		tldMap.put("value", "ip.tld.text");

	}

	/**
	 * Keys this instance answers from the GeoIP record; when it is null, get, iteration and
	 * toString rely entirely on DynamicFact.
	 */
	protected Map<String, String> translationMap;

	/**
	 * One record is shared by the parent and every child built in the same set("address") call; it
	 * is null until a lookup succeeds, and then translated keys read as null.
	 */
	protected GeoIpData geoRecord;

	/**
	 * Yields one tuple per translated key, skipping "value", before handing over to DynamicFact's
	 * own iteration.
	 */
	protected class InetFactIterator extends DynamicFact.FactIterator {

		protected Iterator derivedIter;

		public InetFactIterator(String consumer, int filter, Fact inputFact) {
			super(consumer, filter, inputFact);
		}

		/**
		 * Clearing derivedIter makes findNext build a fresh iterator over translationMap on its
		 * next call.
		 */
		protected void init() {
			derivedIter = null;
		}

		@Override
		protected void findNext(Fact inputFact) {

			nextTuple = null;
			if (null == derivedIter && null != translationMap) {
				derivedIter = translationMap.entrySet().iterator();
			}

			if (null != derivedIter) {
				while (derivedIter.hasNext()) {
					Map.Entry entry = (Map.Entry) derivedIter.next();
					try {
						String key = (String) entry.getKey();
						//don't include the "value" or this will influence the computation of this fact
						if (key.equals("value")) {
							continue;
						}
						// The child fact name is this fact's full name plus the key, so a fact
						// named "inet.location" with key "city" looks up "inet.location.city" in
						// the factory.
						FactName name = AbstractFactory.getFactName(factName.getName() + "." + key);
						// Check filters
						if ((0 != (filter & 1)) && !name.isVisible(consumer)) {
							continue;
						}
						if ((0 != (filter & 2)) && !name.isNecessary(consumer)) {
							continue;
						}
						if ((0 != (filter & 8)) && !name.getProperty().isPrimitive()) {
							continue;
						}

						Object value = null;
						if (null != geoRecord) {

							// With no record, value stays null but the tuple is still emitted, so
							// the key appears with an empty value.
							value = geoRecord.getValue((String) entry.getValue()); // might throw a checked exception
						}
						nextTuple = new DynamicFactTuple(name, value);
						// Returning after one tuple leaves derivedIter at its current position, so
						// the next call resumes with the following entry.
						return;
					} catch (InitializationException e) {
						// Each error path returns with nextTuple null and skips super.findNext, so
						// iteration ends entirely and DynamicFact's children are not listed
						// either.
						logger.error("Fact factory not initialized - caught exception ", e);
						nextTuple = null;
						return;
					} catch (NotFoundException e) {
						logger.error("Unknown fact " + entry.getKey() + "; aborting iterator - coding error in InetFact?");
						nextTuple = null;
						return;
					} catch (GeoIPException e) {
						logger.error("Encountered exception while looking up GeoIP fact " + entry.getKey(), e);
						nextTuple = null;
						return; // Halt on error
					} catch (RuntimeException e) {
						// Runtime exceptions clear the pending tuple and propagate to the caller
						// instead of being logged.
						nextTuple = null;
						throw e;
					} catch (Exception e) {
						logger.error("Encountered unknown exception while looking up GeoIP fact "+ entry.getKey(), e);
						nextTuple = null;
						return; // Halt on error..
					}
				}
			}
			// Reached only once the translated entries are exhausted or translationMap is null, so
			// DynamicFact's tuples follow the derived ones.
			super.findNext(inputFact);
		}
	}

	/**
	 * The top-level fact answers the keys "geofile" and "locationConfidence" from the record.
	 */
	public InetFact() {
		translationMap = inetMap;
	}

	public InetFact(Reader reader) throws SerializationException {
		// Deserialization from a Reader is not supported; every call throws.
		throw new NotImplementedException();
	}

	protected InetFact(GeoIpData record, Map translationMap) {
		// this() first installs inetMap, and the assignment below then replaces it with the
		// child's map.
		this();
		this.geoRecord = record;
		this.translationMap = translationMap;
	}

	@Override
	public Object get(String name) {
		// A key is read from the record only when it is translated; otherwise, or when getValue
		// throws GeoIPException, the value comes from DynamicFact.
		if (null != translationMap) {
			String translation;
			translation = translationMap.get(name);
			if (null != translation) {
				try {
					// With no record, a translated key yields null at once instead of falling back
					// to DynamicFact.
					if (null == geoRecord) {
						return null;
					}

					// Special case
					if (translation.equals("ip.location.country.code")) {
						String result = (String) geoRecord.getValue(translation);
						return (null == result ? result : result.toLowerCase());
					}
					return geoRecord.getValue(translation);

				} catch (GeoIPException e) {
					// fall through
				}
			}
		}
		return super.get(name);
	}

	protected void addInetChild(String name, InetFact child) {
		// The child is renamed to the parent's full name plus the short name, and is stored in
		// children under the short name, replacing any earlier child with that name.
		String fullName = factName.getName() + "." + name;
		try {
			child.setFactName(AbstractFactory.getFactName(fullName));
		} catch (InitializationException e) {
			// Factory and lookup failures are rethrown as unchecked IllegalArgumentException, so
			// set("address") aborts part-way through building children.
			throw new IllegalArgumentException("Unable to update Inet child " + fullName + " without an active Fact Factory!");
		} catch (NotFoundException e) {
			throw new IllegalArgumentException("Missing definition for Inet child " + fullName);
		} catch (AccessException e) {
			throw new IllegalArgumentException("Inet child " + fullName + " is locked and cannot be renamed");
		}
		children.put(name, child);
	}

	@Override
	public void set(String name, Object value) throws ConversionException {

		// Only "address" triggers a lookup; every other name is stored by DynamicFact alone.
		if (name.equals("address")) {
			//retrieve a fresh copy of the record
			GeoIpProvider provider = GeoIpProviderFactory.getInstance();
			// Without a provider, geoRecord keeps whatever it held before, possibly null, and the
			// children are still built around it.
			if (null == provider) {
				logger.warn("Attempted to perform lookup on uninitialized GeoIP provider");
			} else {
				this.geoRecord = provider.getGeoIpData((String) value);
			}

			/*
			 * We can't know here whether the iterator will be requested to
			 * include facts; what we don't add now to the children Map isn't
			 * created in the final tree.
			 */
			InetFact isp = new InetFact(geoRecord, ispMap);
			addInetChild("isp", isp);

			InetFact org = new InetFact(geoRecord, orgMap);
			addInetChild("org", org);

			InetFact sld = new InetFact(geoRecord, sldMap);
			addInetChild("sld", sld);

			InetFact tld = new InetFact(geoRecord, tldMap);
			addInetChild("tld", tld);

			InetFact network = new InetFact(geoRecord, networkMap);
			addInetChild("network", network);

			InetFact location = new InetFact(geoRecord, locationMap);
			addInetChild("location", location);
			// located is false when no record exists or when the provider returned its not-found
			// marker record.
			Boolean located = (null == geoRecord || geoRecord instanceof GeoIpData.GeoIpDataLabeledForNotFound) ? false : true;
			// "located" goes through this same set method, but since it is not "address" it is
			// simply stored by DynamicFact on the location child.
			location.set("located", located);

			InetFact country = new InetFact(geoRecord, countryMap);
			// country and coords are grandchildren named under location's full name, so location
			// must be added first to give it its factName.
			location.addInetChild("country", country);

			InetFact coord = new InetFact(geoRecord, coordMap);
			location.addInetChild("coords", coord);
		}
		//let DynamicFact store the value as well
		super.set(name, value);
	}

	public Iterator getChildren(String consumer, int filter, Fact inputFact) {
		return new InetFactIterator(consumer, filter, inputFact);
	}

	/**
	 * Writes one "key=value" line per translated key, prefixed by leader and shown as "<null>"
	 * when missing, and then appends DynamicFact's output. Unlike the iterator, it includes the
	 * "value" key.
	 */
	@Override
	protected String toString(String leader) {
		String result = "";

		if (null != translationMap) {
			Iterator derivedIter = translationMap.entrySet().iterator();
			while (derivedIter.hasNext()) {
				Map.Entry entry = (Map.Entry) derivedIter.next();
				String key = (String) entry.getKey();
				Object value = null;
				if (null != geoRecord) {
					try {
						value = geoRecord.getValue((String) entry.getValue());
					} catch (GeoIPException e) {
						logger.warn("Encountered exception while retrieving GeoIP value" + (String) entry.getValue(), e);
					}
				}
				if (value == null) {
					result += leader + key + "=<null>\n";
					continue;
				}
				result += leader + key + "=" + value.toString() + "\n";
			}
		}
		return result + super.toString(leader);
	}
}
