package vchat.common.greendao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Query conditions the greenDAO Property class has no method for.
 */
public final class DBHelper {

    private DBHelper() {
    }

    /**
     * Rows whose relation bit set holds the bit relation, e.g. 2 matches 2 and 3 but not 8.
     */
    public static WhereCondition relationIs(Property property, int relation) {
        // query arguments are bound as text; & turns the text into a number, != 0 then compares numbers
        return new WhereCondition.StringCondition("(T.\"" + property.columnName + "\" & ?) != 0", relation);
    }
}
