/*
 * Holds a list of items limited by total size, along with a copper balance and a wishlist of
 * wanted items keyed by "id:level". Every change to the list is meant to keep currentSize equal to
 * the sum of item sizes and to stamp modifiedAt, which decides whether cached type lookups are
 * still fresh. Trading methods move items between this inventory and another one, adjusting prices
 * and copper as they go.
 */
package com.melrelia.agnes.vangard.trappings;

import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.PriorityFor;
import com.melrelia.agnes.vangard.world.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Inventory {

	public int copper;
	public List<ItemIf> inventory = new ArrayList<ItemIf>();
	public double maxSize = 20.0;
	public double currentSize = 0;
	public boolean dropZone;
	/**
	 * Keyed by wishlistId, for example "bogIron:2". Each entry holds the remaining count and its
	 * priority.
	 */
	public HashMap<String, PriorityFor<ItemInfo>> wishlist = new HashMap<>();
	public Entity parent;
	public World world;
	public long modifiedAt;
	/**
	 * Per-type lookup results, valid only while taken after the latest modifiedAt.
	 */
	private Map<String, CachedResult> itemsOfType = new HashMap<>();

	private static class CachedResult {
		long snappedAt;
		List<ItemIf> results;
	}

	public Inventory(double maxSize, Entity parent, World world) {
		this.maxSize = maxSize;
		this.parent = parent;
		this.world = world;
	}

	public boolean add(ItemIf item) {
		// The limit is inclusive. With maxSize 20 and currentSize 18.5, an item of size 1.5 fits
		// exactly.
		if (item.getSize() + currentSize <= maxSize) {
			inventory.add(item);
			currentSize += item.getSize();
			String wid = wishlistId(item.getId(), item.getLevel());
			PriorityFor<ItemInfo> info = wishlist.get(wid);
			if (info != null) {
				// Each accepted item lowers the matching wish count, and the entry is dropped once
				// it reaches zero.
				info.item.number--;
				if (info.item.number <= 0)
					wishlist.remove(wid);
			}
			modifiedAt = System.currentTimeMillis();
			return true;
		} else
			return false;
	}

	public boolean add(Item item, int size) {
		boolean result = false;
		// The same item reference is offered size times.
		for (int i = 0; i < size; i++) {
			// add runs every time; the result is true once any add succeeded.
			result = add(item) || result;
		}
		return result;
	}

	public boolean remove(String id, Integer level, boolean onlyOne) {
		boolean result = false;
		// Walking from the end means removing index i does not shift the items still to be
		// visited. With onlyOne set, the most recently added match is the one removed.
		for (int i = inventory.size() - 1; i >= 0; i--) {
			ItemIf item = inventory.get(i);
			boolean match = query(id, level, item);
			if (match) {
				inventory.remove(i);
				currentSize -= item.getSize();
				modifiedAt = System.currentTimeMillis();
				result = true;
				if (onlyOne)
					return true;
			}
		}
		return result;
	}

	public ItemIf get(String id, Integer level) {
		for (int i = inventory.size() - 1; i >= 0; i--) {
			ItemIf item = inventory.get(i);
			if (query(id, level, item))
				return item;
		}
		return null;
	}

	public List<ItemIf> getAll(String id, Integer level) {
		List<ItemIf> result = new ArrayList<ItemIf>();
		for (ItemIf item : inventory) {
			if (query(id, level, item)) {
				result.add(item);
			}
		}
		return result;
	}

	public List<ItemIf> getAll() {
		return new ArrayList<>(inventory);
	}

	private boolean query(String id, Integer level, ItemIf item) {
		// A null id or level acts as a wildcard, and an id matches either the item's id or its
		// type.
		boolean nameMatch = id == null || id.equals(item.getId()) || id.equals(item.getType());
		boolean levelMatch = level == null || item.getLevel() == level;
		return nameMatch && levelMatch;
	}

	public boolean has(String id, Integer level) {
		for (ItemIf item : inventory) {
			if (query(id, level, item))
				return true;
		}
		return false;
	}

	public boolean hasRequiredItems(Map<String, Integer> requiredItems) {
		// The map values are used as levels, not quantities. An empty map returns true.
		int required = requiredItems.size();
		for (Map.Entry<String, Integer> entry : requiredItems.entrySet()) {
			if (has(entry.getKey(), entry.getValue()))
				required--;
		}
		return required == 0;
	}

	public boolean isDropZone() {
		return dropZone;
	}

	public void setDropZone(boolean dropZone) {
		this.dropZone = dropZone;
	}

	public boolean hasAnyItems(Map<String, Integer> requiredItems) {
		for (Map.Entry<String, Integer> entry : requiredItems.entrySet()) {
			if (has(entry.getKey(), entry.getValue())) {
				return true;
			}
		}
		return false;
	}

	public Inventory setSize(int i) {
		// Only the limit changes. Items already held are kept even if they now exceed it.
		this.maxSize = i;
		return this;
	}

	public Inventory add(String id, int number) {
		// Instances that do not fit are dropped without notice. The return value allows chaining.
		for (int i = 0; i < number; i++)
			add(world.encyclopedia.itemLibrary.getInstance(id));
		return this;

	}

	public Inventory add(String id, int level, int number) {
		for (int i = 0; i < number; i++)
			add(world.encyclopedia.itemLibrary.getInstance(id, level));
		return this;
	}

	public double getCurrentSize() {
		return currentSize;
	}

	/**
	 * Add items I want.
	 * @param item to add
	 * @param level level of item.
	 * @param number number I want of this item.
	 * @param priority priority.
	 */
	public void addToWishList(String item, int level, int number, int priority) {
		if (number <= 0)
			return;
		PriorityFor<ItemInfo> info = wishlist.get(wishlistId(item, level));
		if (info == null)
			wishlist.put(wishlistId(item, level),
					new PriorityFor<ItemInfo>().priority(priority).item(new ItemInfo().id(item).number(number).level(level)));
		else {
			// Merging keeps the larger count and the larger priority. For example, an entry of 3
			// at priority 2 merged with 5 at priority 1 becomes 5 at priority 2.
			int num = Math.max(number, info.item.number);
			int prio = Math.max(priority, info.priority);
			(info.priority(prio).item).number(num);
		}
	}

	private String wishlistId(String item, int level) {
		return item + ':' + level;
	}

	public int getPriority(HashMap<String, PriorityFor<ItemInfo>> wishlist, Inventory alreadyHas) {
		// Highest wishlist priority among the items held here, or -1 if none is wanted.
		int result = -1;
		for (ItemIf item : inventory) {
			PriorityFor<ItemInfo> info = wishlist.get(wishlistId(item.getId(), item.getLevel()));
			if (info == null)
				continue;
			int prio = info.priority;
			result = Math.max(prio, result);
		}
		return result;
	}

	public boolean isPickable(Entity picker) {
		// Anyone may pick from a drop zone. Otherwise only an entity holding an OWNER deed on the
		// parent may.
		return isDropZone() || parent.isOwnedBy(picker, Deed.OWNER);
	}

	public ItemIf remove(String id, Integer level) {
		// Removes the most recently added match. The item is returned even when none was found and
		// it is null.
		ItemIf item = get(id, level);
		remove(item);
		return item;
	}

	public boolean remove(ItemIf item) {
		boolean result = inventory.remove(item);
		if (result) {
			currentSize -= item.getSize();
			modifiedAt = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	public int cashValue(Inventory inventory) {
		// Values the argument's goods, not this inventory's: 5 per produce item and 8 per ore. For
		// example, two eggs and one bogIron give 18.
		int produceCount = inventory.getAll("firewoodBundle", null).size() +
				inventory.getAll("bunchOfBerries", null).size() +
				inventory.getAll("bunchOfBeans", null).size() +
				inventory.getAll("stringOfOnions", null).size() +
				inventory.getAll("potOfHoney", null).size() +
				inventory.getAll("handfulOfOats", null).size() +
				inventory.getAll("youngRabbit", null).size() +
				inventory.getAll("eggs", null).size();

		int oreCount = inventory.getAll("bogIron", null).size() +
				inventory.getAll("copperOre", null).size();

		return produceCount * 5 + oreCount * 8;
	}
	public int sell(Inventory inventory) {
		List<ItemIf> items = inventory.getAll("firewoodBundle", null);
		items.addAll(inventory.getAll("bunchOfBerries", null));
		items.addAll(inventory.getAll("bunchOfBeans", null));
		items.addAll(inventory.getAll("stringOfOnions", null));
		items.addAll(inventory.getAll("potOfHoney", null));
		items.addAll(inventory.getAll("handfulOfOats", null));
		items.addAll(inventory.getAll("youngRabbit", null));
		items.addAll(inventory.getAll("eggs", null));

		// An item that does not fit in this inventory stays with the seller and is not counted in
		// the price.
		for (ItemIf item : new ArrayList<>(items)) {
			if (this.add(item)) {
				inventory.remove(item);
			} else {
				items.remove(item);
			}
		}

		List<ItemIf> ores = inventory.getAll("bogIron", null);
		ores.addAll(inventory.getAll("copperOre", null));
		for (ItemIf item : new ArrayList<>(ores)) {
			if (this.add(item)) {
				inventory.remove(item);
			} else {
				ores.remove(item);
			}
		}

		return (ores.size() * 8) + (items.size() * 5);
	}

	public boolean addCopper(int coins) {
		// Accepts negative amounts as spending, but refuses any change that would go below zero.
		// For example, 5 copper and -7 returns false and leaves 5.
		int balance = copper+coins;
		if (balance >= 0) {
			copper=balance;
			return true;
		}
		return false;
	}

	public boolean canAdd(double size) {
		return maxSize >= currentSize + size;
	}

	public Map<String, Integer> countContents() {
		com.melrelia.agnes.vangard.critters.attribute.Map map = new com.melrelia.agnes.vangard.critters.attribute.Map();
		Map<String, Integer> result = new HashMap<>();
		for (ItemIf item : inventory) {
			// Counts are keyed by id plus level, so the same id at two levels gives two entries.
			map.incrementInt(item.getIdWithLevel(), 1);
		}
		for (Map.Entry<String, Object> entry : map.getMapCopy().entrySet()) {
			result.put(entry.getKey(), (Integer) entry.getValue());
		}
		return result;
	}

	public Map<String, Integer> priceContents() {
		Map<String, Integer> map = new HashMap<>();
		for (ItemIf item : inventory) {
			// Items sharing a key overwrite one another, so the last one's price wins.
			map.put(item.getIdWithLevel(), item.getRrp());
		}
		return map;
	}

	public ItemIf peek(String id, int level, Set<ItemIf> items) {
		for (ItemIf item : inventory) {
			// Skips items already in the given set, so repeated calls with a growing set yield
			// distinct items of at least the given level.
			if (item.getId().equals(id) && item.getLevel() >= level && !items.contains(item))
				return item;
		}
		return null;
	}

	public boolean removeAll(Set<ItemIf> items) {
		if (inventory.removeAll(items)) {
			modifiedAt = System.currentTimeMillis();
			// The size is recomputed from the remaining items rather than subtracted item by item.
			double size = 0.0;
			for (ItemIf item : inventory) {
				size += item.getSize();
			}
			currentSize = size;
			return true;
		}
		return false;
	}

	public List<ItemIf> getDuplicates() {
		HashMap<String, ItemIf> bestItems = new HashMap<>();
		for (ItemIf item : inventory) {
			ItemIf currentBest = bestItems.get(item.getId());
			// The strict comparison keeps the first-seen item when levels tie. Everything except
			// one best item per id is returned.
			if (currentBest == null || currentBest.getLevel() < item.getLevel())
				bestItems.put(item.getId(), item);
		}
		List<ItemIf> result = new ArrayList<>(inventory);
		result.removeAll(bestItems.values());
		return result;
	}

	public List<ItemIf> getDuplicates(Entity owner) {
		List<ItemIf> result = new ArrayList<>();

		// get all id strings
		Set<String> itemIds = new HashSet<>();
		for (ItemIf item : inventory) {
			itemIds.add(item.getId());
		}

		// direct query for items
		for (String itemId : itemIds) {
			List<ItemIf> all = getAll(itemId, null);
			// Keep count and skill come from the first item of that id. Without the skill the
			// owner may keep none, so every copy is returned.
			int keep = all.get(0).getKeep();
			String requiredSkill = all.get(0).getSkill();
			boolean canHave = requiredSkill == null || owner.hw.skill(requiredSkill) > 0;
			keep=canHave?keep:0;
			// sort by level
			all.sort((o1, o2) -> o1.getLevel() - o2.getLevel());
			while (all.size() > keep) {
				result.add(all.remove(0));
			}
		}
		return result;
	}

	public int sellItems(List<ItemIf> itemsForSale, Entity seller) {
		int result = 0;
		// Each point of trade skill adds 5% to a 50% base.
		double factor = 0.5 + (0.05 * seller.hw.skill("trade"));
		for (ItemIf item : itemsForSale) {
			if (this.add(item)) {
				result += item.getRrp();
				seller.inventory.remove(item);
			}
		}
		// Adding 0.9 before truncation rounds up any fraction of at least 0.1. For example, a
		// factor of 0.7 on 13 gives 9.1, which becomes 10.
		return (int) (((factor * result) + 0.9));
	}

	public int hasAnyItems(HashMap<String, PriorityFor<ItemInfo>> wanted, int copper) {
		int result = -1;
		ItemIf cheapest = null;
		for (Map.Entry<String, PriorityFor<ItemInfo>> e : wanted.entrySet()) {
			PriorityFor<ItemInfo> info = e.getValue();
			ItemIf item = cheapest(info.item.itemId, info.item.level);
			if (item != null) {
				if (cheapest == null || item.getRrp() < cheapest.getRrp()) {
					cheapest = item;
					result = info.priority;
				}
			}
		}
		if (cheapest == null)
			return -1;
		// Returns the priority of the cheapest wanted item on offer, but only if the copper
		// strictly exceeds its price.
		return copper > cheapest.getRrp() ? result : -1;
	}

	private ItemIf cheapest(String itemId, int level) {
		ItemIf result = null;
		for (int i = inventory.size() - 1; i >= 0; i--) {
			ItemIf item = inventory.get(i);
			if ((item.getId().equals(itemId) || itemId.equals(item.getType())) &&
					item.getLevel() >= level) {
				// Scanning backwards with <= means the earliest-added item wins a price tie.
				if (result == null || item.getRrp() <= result.getRrp())
					result = item;
			}
		}
		return result;
	}

	public boolean buy(ItemInfo itemInfo, Entity buyer) {
		List<ItemIf> boughtItems = new ArrayList<ItemIf>(itemInfo.number);
		for (ItemIf item : inventory) {
			int rrp = item.getRrp();
			// The price must be strictly less than the buyer's copper, and the level must match
			// exactly.
			if (rrp < buyer.inventory.copper && (item.getId().equals(itemInfo.itemId) ||
					itemInfo.itemId.equals(item.getType())) &&
					item.getLevel() == itemInfo.level) {
				if (itemInfo.number > 0) {
					// The buyer's add also lowers the buyer's wishlist count. itemInfo.number is
					// decremented here, so the caller's object changes.
					if (buyer.inventory.add(item)) {
						itemInfo.number--;
						boughtItems.add(item);
						buyer.inventory.copper -= rrp;
						this.copper += rrp;
					}
				}
				else
					break;
			}
		}
		// Items are removed only after the loop, because removing during the for-each over the
		// same list would fail.
		for (ItemIf boughtItem : boughtItems) {
			remove(boughtItem);
		}
		return !boughtItems.isEmpty();
	}

	public boolean contains(ItemIf itemIf) {
		return inventory.contains(itemIf);
	}

	public void clear() {
		inventory.clear();
		currentSize = 0;
		modifiedAt = System.currentTimeMillis();
	}

	public List<ItemIf> getAllOfType(String type) {
		CachedResult cachedResult = itemsOfType.get(type);
		// A cached result made in the same millisecond as a change is treated as stale, which
		// forces a rebuild.
		if (cachedResult != null && cachedResult.snappedAt > modifiedAt)
			return cachedResult.results;
		List<ItemIf> result = new ArrayList<>();

		for (int i = inventory.size() - 1; i >= 0; i--) {
			ItemIf item = inventory.get(i);
			if (type.equals(item.getType())) {
				result.add(item);
			}
		}

		cachedResult = new CachedResult();
		cachedResult.snappedAt = System.currentTimeMillis();
		cachedResult.results = result;
		itemsOfType.put(type, cachedResult);
		return new ArrayList<>(cachedResult.results);
	}
}
