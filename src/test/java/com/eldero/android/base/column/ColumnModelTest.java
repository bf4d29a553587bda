package com.eldero.android.base.column;

import static com.eldero.android.HostTests.waitUntil;
import static org.junit.Assert.assertEquals;

import com.eldero.android.HostTests;
import com.eldero.backend.HostBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColumnModelTest {
    private HostBackend backend;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = HostTests.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void request(ColumnModel model, String id) throws InterruptedException {
        int before = answers.size();
        model.requestCates(id, new ColumnContract.RequestDataCallback() {
            @Override
            public void requestSuccessed(List<ColumnEntity.ResourceEntity> list) {
                answers.add("ok " + list.size());
            }

            @Override
            public void requestFailed(String msg) {
                answers.add("failed " + msg);
            }
        });
        waitUntil(() -> answers.size() > before);
    }

    @Test
    public void anEmptyAnswerFailsAndKeepsTheCachedColumns() throws Exception {
        ColumnModel model = new ColumnModel();
        request(model, "c_home");
        assertEquals(4, model.getColumnList("c_home").size());

        backend.answer("cates", "{}");
        request(model, "c_home");
        HostTests.frames(100);
        assertEquals(List.of("ok 20", "failed 网络连接失败，请检查网络"), answers);
        assertEquals(4, model.getColumnList("c_home").size());
    }
}
