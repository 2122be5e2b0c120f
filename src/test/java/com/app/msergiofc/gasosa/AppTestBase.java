package com.app.msergiofc.gasosa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the Robolectric tests: the app keeps its database helper and DAOs in static singletons,
 * which outlive Robolectric's per-test application, so each test starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{PersistenceHelper.class, VeiculoDAO.class, AbastecDAO.class, ImetroDAO.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            Object o = f.get(null);
            if (o instanceof PersistenceHelper) ((PersistenceHelper) o).close();
            f.set(null, null);
        }
    }

    /** Keeps the start and the count of the rows that the adapter last reports inserted. */
    static int[] insercoes(RecyclerView.Adapter<?> adapter) {
        final int[] inseridas = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int inicio, int quantas) {
                inseridas[0] = inicio;
                inseridas[1] = quantas;
            }
        });
        return inseridas;
    }

    /** Runs what the main looper has queued (posted answers, dialogs, animations). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
