/*
 * Bounded cache from Long keys to maps of item data keyed by string.
 */
package uk.co.wellavel.blueprint.compose.preview.preview

import uk.co.wellavel.blueprint.compose.preview.items.BlueprintItemData

/**
 * Access-ordered map that drops its least recently used entry once it holds more than 50 entries.
 */
public class BlueprintCache(
) : LinkedHashMap<Long, Map<String, BlueprintItemData>>(50, 0.75f, true) {
    /**
     * Runs after each insertion, and because access order is on, reads also refresh an entry, so
     * the evicted entry is the least recently read or written.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, Map<String, BlueprintItemData>>): Boolean {
        return size > 50
    }
}
