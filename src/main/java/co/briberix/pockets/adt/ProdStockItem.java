package co.briberix.pockets.adt;

/**
 * Stock of one product in one storehouse, both as the server sent them.
 */
public class ProdStockItem {
    public String storehouseName;
    public String qnt;

    public ProdStockItem(String storehouseName, String qnt) {
        this.storehouseName = storehouseName;
        this.qnt = qnt;
    }
}
