package melrenex.ds.data;

import lombok.Data;

/**
 * One row of the search list: an entry of ek, or a section header when header is not empty.
 */
@Data
public class Result {
    private String itemId;
    private String lang;
    private String lang1;
    private String lang2;
    private String header;
}
