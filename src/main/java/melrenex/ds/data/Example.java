package melrenex.ds.data;

import java.io.Serializable;

import lombok.Data;

/**
 * An example sentence of the ex table, in English (exLang1) and Korean (exLang2).
 */
@Data
public class Example implements Serializable {
    private String exLang1;
    private String exLang2;
}
