/*
 * Holds the list of products the video player steps through and the position of the one now
 * playing, in one shared instance that the player helper and the cast code both read. The list
 * starts as the product manager's playable products, and callers can replace it with a single
 * product or with a list plus a start position. Moving forward or back wraps around both ends of
 * the list.
 */
package br.com.belvizo.ospequerruchosalmanaque.videoplayer;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.util.ArrayList;
import java.util.Random;

public class ZUPlaylistManager {
    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    public static ZUPlaylistManager instance;
    private ArrayList<ZUProduct> items;
    private int index;

    public static ZUPlaylistManager getInstance() {
        if (instance == null) {
            instance = new ZUPlaylistManager();
        }
        return instance;
    }

    private ZUPlaylistManager() {
        items = ZUProductManager.getInstance().playableProducts();
        index = 0;
    }

    public ArrayList<ZUProduct> getItems() {
        return items;
    }

    /**
     * Swaps in a new one-item list, so isSingleProduct becomes true and the index goes back to 0.
     */
    public void setItems(ZUProduct product) {
        items = new ArrayList<>();
        items.add(product);
        index = 0;
    }

    /**
     * Stores the given list itself and takes the index unchecked, so getProduct throws if the
     * index is outside the list.
     */
    public void setItems(ArrayList<ZUProduct> items, int index) {
        this.items = items;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Wraps forward: with 3 items, index 2 becomes 0.
     */
    public void setNext() {
        if (index == (items.size() - 1)) {
            index = 0;
        } else {
            index++;
        }
    }

    /**
     * Wraps backward: with 3 items, index 0 becomes 2.
     */
    public void setPrev() {
        if (index == 0) {
            index = items.size() - 1;
        } else {
            index--;
        }
    }

    public ZUProduct getProduct() {
        return items.get(index);
    }

    public ZUProduct getProduct(int i) {
        return items.get(i);
    }

    private ZUProduct getRandomProduct() {
        Random random = new Random();
        // The draw skips the index just before the current one, wrapping at the start. With 4
        // items, index 0 skips 3 and index 2 skips 1.
        int last = index == 0 ? items.size() : index;
        last = last - 1;
        int aux = 0;
        do {
            aux = random.nextInt(items.size());
        } while (aux == last);
        index = aux;
        return items.get(index);
    }

    public boolean isSingleProduct() {
        return items.size() == 1;
    }

    public boolean isLast() {
        return index == (items.size() - 1);
    }

    public boolean isFirst() {
        return index == 0;
    }
}
