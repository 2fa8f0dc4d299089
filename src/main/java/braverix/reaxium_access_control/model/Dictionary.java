/*
 * One dictionary entry, a word with its meaning, tagged with a business id and its own entry id.
 */
package braverix.reaxium_access_control.model;

public class Dictionary extends AppBean {

    /**
     * An int here, while Business holds its id as a long.
     */
    private int businessId;
    /**
     * Primitive long, so an entry never given an id reads as 0.
     */
    private long dictionaryId;
    private String word;
    private String meaning;

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public long getDictionaryId() {
        return dictionaryId;
    }

    public void setDictionaryId(long dictionaryId) {
        this.dictionaryId = dictionaryId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }
}
