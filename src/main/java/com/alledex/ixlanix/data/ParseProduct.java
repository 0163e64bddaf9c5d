/*
 * Parse subclass for a shop product that joins server columns (translated name, description,
 * category and hint, a price, images) with local cart state: a quantity and a complementary info
 * value set by callers. Price and total helpers derive from the stored price and the local
 * quantity. The optional complementary columns are read inside try blocks so a product lacking
 * them yields null or false instead of failing.
 */
package com.alledex.ixlanix.data;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.List;

@ParseClassName("Product")
public class ParseProduct extends ParseObject {

    private static final String CATEGORY_NAME_TRANSLATED = "CategoryName";
    private static final String COMPLEMENTARY_INFO_HINT_TRANSLATED = "ComplementaryInfo";
    private static final String DESCRIPTION_TRANSLATED = "Description";
    private static final String NAME_TRANSLATED = "Name";

    /**
     * Starts as an empty string rather than null; this class never writes it to Parse.
     */
    private String complementaryInfoValue = "";
    /**
     * Defaults to 0 for each instance and is local only; the setter and the increase and decrease
     * methods are the class's only writers.
     */
    int quantity;

    public String getCategoryName() {
        return ParseHelper.getTranslatedString(this, CATEGORY_NAME_TRANSLATED);
    }

    public String getDescription() {
        return ParseHelper.getTranslatedString(this, DESCRIPTION_TRANSLATED);
    }

    public boolean getEnabled() {
        return getBoolean("Enabled");
    }

    public String getPictureURL() {
        ParseFile parseFile = this.getParseFile("Image");
        return parseFile == null ? null : parseFile.getUrl();
    }

    public String getName() {
        return ParseHelper.getTranslatedString(this, NAME_TRANSLATED);
    }

    public boolean isPriceAvailable()
    {
        // The Price column holds hundredths: 1250 becomes 12.5, so any positive stored value
        // counts as available. A missing Price makes getNumber return null and this call throw.
        double priceDouble = getNumber("Price").doubleValue()/100;
        return priceDouble > 0;
    }

    public double getPriceAsDouble() {
        return getNumber("Price").doubleValue()/100;
    }

    public String getPriceFormatted()
    {
        // String.format uses the default locale, so 12.5 renders as "12,50 €" on a German device
        // and "12.50 €" on an English one; the euro sign is fixed.
        String result = String.format("%.2f", getPriceAsDouble()) + " €";
        return result;
    }

    public double getTotalCostAsDouble() {
        // With Price 1250 and quantity 3 this gives 12.5 × 3 = 37.5; with quantity 0 the total is
        // 0.
        return getPriceAsDouble() * getQuantity();
    }

    public String getTotalCostFormatted()
    {
        String result = String.format("%.2f", getTotalCostAsDouble()) + " €";
        return result;
    }

    public String getShortName() {
        return getString("ShortName");
    }

    public int getQuantity() {
        return quantity;
    }

    public String getQuantityAsString() {
        return "" + quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void increaseQuantity()
    {
        quantity++;
    }

    public void decreaseQuantity()
    {
        // The guard keeps quantity from going below zero, so a decrease at 0 does nothing.
        if (quantity > 0)
        {
            quantity--;
        }
    }

    public List<ParseFile> getComplementaryImages()
    {
        List<ParseFile> list = null;
        try
        {
            // A missing column gives null; a value that is not a List throws ClassCastException,
            // which the catch turns into null as well.
            list = (List<ParseFile>) this.get("ComplementaryImages");
        } catch(Exception e) {
            // ignore error if column not available
        }
        return list;
    }

    public boolean hasComplementaryImages()
    {
        // True for an empty list as well, since only null counts as absent.
        return getComplementaryImages() != null;
    }

    public boolean hasComplementaryInfoVisibility()
    {
        boolean hasComplementaryInfoVisibility = false;
        try
        {
            hasComplementaryInfoVisibility = getBoolean("ComplementaryInfoVisibility");
        } catch (Exception e) {
            // ignore error if column not available
        }
        return hasComplementaryInfoVisibility;
    }

    public String getComplementaryInfoHint() {
        return ParseHelper.getTranslatedString(this, COMPLEMENTARY_INFO_HINT_TRANSLATED);
    }

    public void setComplementaryInfoValue(String value) {
        complementaryInfoValue = value;
    }

    public String getComplementaryInfoValue() {
        return complementaryInfoValue;
    }
}
