/**
 * Opens every package for reflection and transitively requires the merged module.
 */
open module org.apache.commons.lang3 {
	requires transitive ca.solleria.merged.module;
}
