package melrenex.ds.ekd;

/**
 * Lists the entries of the "hist" list, the latest opened first.
 */
public class History extends Favourite {

    @Override
    protected String listKey() {
        return "hist";
    }

    @Override
    protected int titleId() {
        return R.string.history;
    }
}
