/*
 * One entry in a search list: a phone-number, category or free-text item with an id, a title, an
 * optional subtitle and a JSON payload. Items are built from stored JSON, a Category or an
 * EntryBase, and toJson writes the same keys that fromJson reads. Identity is the id plus the type
 * only, so title, subtitle and payload take no part in equals or hashCode.
 */
package eu.tordario.ote11888.model;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchItem {
    private String id;
    private ItemType type;
    private String title;
    private String subTitle;
    private JSONObject value;

    /**
     * Used only by fromJson, which sets every field directly.
     */
    protected SearchItem() {
    }

    protected SearchItem(String id, ItemType type, String title, String subTitle, JSONObject value) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.subTitle = subTitle;
        this.value = value;
    }

    public static SearchItem fromJson(JSONObject source) throws JSONException {
        SearchItem result = new SearchItem();

        result.id = source.getString("id");
        // The stored string must match an ItemType name exactly; anything else throws
        // IllegalArgumentException rather than JSONException.
        result.type = Enum.valueOf(ItemType.class, source.getString("type"));
        result.title = source.getString("title");
        // Optional on read, matching putOpt on write. A null subtitle that is written out comes
        // back as optString's default, not null.
        result.subTitle = source.optString("subTitle");
        result.value = source.getJSONObject("value");

        return result;
    }

    public static SearchItem fromCategory(Category source) throws JSONException {
        // Category items use the category id in decimal as their id and carry no subtitle.
        return new SearchItem(String.valueOf(source.getCategoryId()), ItemType.Category, source.getDescription(), null, source.toJson());
    }

    public static SearchItem fromEntry(EntryBase source) throws JSONException {
        // The id is the entry's hashCode in decimal, so entries with equal hash codes become equal
        // items.
        return new SearchItem(String.valueOf(source.hashCode()), ItemType.PhoneNumber, source.getTitle(), source.format(true, false, true), source.toJson());
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        result.put("id", id);
        // ItemType does not override toString, so this writes the constant name that Enum.valueOf
        // in fromJson expects.
        result.put("type", type.toString());
        result.put("title", title);
        result.putOpt("subTitle", subTitle);
        result.put("value", value);

        return result;
    }

    public String getId() {
        return id;
    }

    public ItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public JSONObject getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == this.getClass()) {
                SearchItem other = (SearchItem) obj;

                result = new EqualsBuilder()
                        .append(this.id, other.id)
                        .append(this.type, other.type)
                        .isEquals();
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(5381, 33)
                .append(this.id)
                .append(this.type)
                .toHashCode();
    }
}
