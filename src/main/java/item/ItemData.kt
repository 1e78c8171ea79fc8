package item

/** A list row: its view type and the data it shows. */
class ItemData(val type: Int, val data: Any?)
