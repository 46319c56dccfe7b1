/*
 * Wraps a MockStore in an engine View, building the store from the given JSON and releasing it
 * when the view is disposed.
 */
package app.mockstore;

import com.badlogic.gdx.utils.JsonValue;

import engine.View;

public class MockStoreView extends View
{
	public MockStore store;
	public final boolean loaded = true;
	public MockStoreView(final JsonValue data) 
	{  
		super("ViewMockStoreView",15,null);
		store = new MockStore(data);
	}
	
	@Override
	public void dispose()
	{
		store.dispose();
	}
}
