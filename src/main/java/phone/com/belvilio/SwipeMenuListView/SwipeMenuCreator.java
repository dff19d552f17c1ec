/*
 * Callback interface with one method, create, which receives a SwipeMenu.
 */
package phone.com.belvilio.SwipeMenuListView;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
