package me.yokeyword.fragmentation;

/**
 * Stands in for Fragmentation's SupportFragmentDelegate (me.yokeyword.fragmentation): here only the way
 * to a page's extra transactions.
 */
public class SupportFragmentDelegate {

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction();
    }
}
