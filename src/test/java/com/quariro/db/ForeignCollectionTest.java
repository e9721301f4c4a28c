/*
 * Robolectric tests of DbUtil's @ForeignCollection support. Children link to a parent through
 * their parentId column. They are saved with the parent when foreignAutoCreate is set, loaded into
 * a List, a lazy loader or a single field, and deleted with it. Coded links its children by
 * another column instead. The counts assume each test starts with an empty database.
 */
package com.quariro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quariro.DbUtil;
import com.quariro.db.annotation.ForeignCollection;
import com.quariro.db.sqlite.ForeignCollectionLazyLoader;
import com.quariro.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForeignCollectionTest {

    public static class Child {
        long id;
        /**
         * Boxed so a child can have no parent: a null parentId matches no parent.
         */
        Integer parentId;
        String name;
        boolean done;
        double weight;

        public Child() {
        }

        Child(String name) {
            this.name = name;
            this.weight = 1.5;
        }
    }

    public static class Parent {
        int id;
        String title;
        @ForeignCollection(foreign = "parentId", foreignAutoCreate = true)
        List<Child> children;
        @ForeignCollection(foreign = "parentId")
        ForeignCollectionLazyLoader<Child> lazyChildren;
        @ForeignCollection(foreign = "parentId")
        Child firstChild;
    }

    /** Its children point at its code, not its id; they are neither saved nor deleted with it. */
    public static class Coded {
        int id;
        Integer code;
        @ForeignCollection(foreign = "parentId", valueColumn = "code")
        List<Child> children;
    }

    private DbUtil db;

    @Before
    public void open() {
        db = DbUtil.create(RuntimeEnvironment.getApplication(), "test.db");
    }

    private Parent saveParent() throws Exception {
        Parent parent = new Parent();
        parent.title = "p";
        parent.children = new ArrayList<Child>(Arrays.asList(new Child("a"), new Child("b")));
        db.saveOrUpdate(parent);
        return parent;
    }

    private List<Child> children() throws Exception {
        return db.findAll(Selector.from(Child.class));
    }

    @Test
    public void findingParentsLoadsTheirChildren() throws Exception {
        Parent parent = saveParent();
        // A second parent with its own two children makes four child rows, so the expected size of
        // 2 shows the children are filtered by parentId.
        saveParent();
        Parent found = db.findFirst(Selector.from(Parent.class).where("id", "=", parent.id));
        assertEquals("p", found.title);
        assertEquals(2, found.children.size());
        assertEquals("a", found.children.get(0).name);
        assertEquals(1.5, found.children.get(0).weight, 0);
        assertEquals(Integer.valueOf(parent.id), found.children.get(1).parentId);
        assertEquals("a", found.firstChild.name);
        assertEquals(2, found.lazyChildren.getList().size());
        assertEquals(2, db.<Parent>findAll(Selector.from(Parent.class)).size());
    }

    @Test
    public void savingAParentSavesItsChildren() throws Exception {
        Parent parent = saveParent();
        // Saving fills in the generated ids in place and stamps each child with its parent's id.
        assertTrue(parent.id > 0);
        Child a = parent.children.get(0);
        assertTrue(a.id > 0);
        assertEquals(Integer.valueOf(parent.id), a.parentId);
        a.name = "a2";
        a.done = true;
        // The second save updates the same rows: there are still two children, now with the
        // changed name and flag.
        db.saveOrUpdate(parent);
        List<Child> stored = children();
        assertEquals(2, stored.size());
        Child storedA = db.findFirst(Selector.from(Child.class).where("id", "=", a.id));
        assertEquals("a2", storedA.name);
        assertTrue(storedA.done);
    }

    @Test
    public void deletingAParentDeletesItsListedChildren() throws Exception {
        Parent parent = saveParent();
        Parent other = saveParent();
        db.deleteAll(Arrays.asList(parent));
        assertNull(db.findFirst(Selector.from(Parent.class).where("id", "=", parent.id)));
        List<Child> left = children();
        // Four children existed; the two left belong to the other parent.
        assertEquals(2, left.size());
        assertEquals(Integer.valueOf(other.id), left.get(0).parentId);
    }

    @Test
    public void lazyLoaderQueriesOnce() throws Exception {
        Parent parent = saveParent();
        Parent found = db.findFirst(Selector.from(Parent.class).where("id", "=", parent.id));
        List<Child> list = found.lazyChildren.getList();
        db.saveOrUpdate(new Child("late"));
        db.deleteAll(parent.children);
        assertEquals(2, list.size());
        // The rows added and deleted after the first getList don't show, and the same list
        // instance comes back, so the loader queries once and caches the result.
        assertTrue(list == found.lazyChildren.getList());
    }

    @Test
    public void valueColumnLinksAndNullLoadsNothing() throws Exception {
        Coded coded = new Coded();
        coded.code = 42;
        coded.children = Arrays.asList(new Child("c"));
        db.saveOrUpdate(coded);
        // foreignAutoCreate false: no child saved
        assertEquals(0, children().size());

        Child child = new Child("c");
        child.parentId = 42;
        db.saveOrUpdate(child);
        Child orphan = new Child("orphan");
        db.saveOrUpdate(orphan);
        // Only the child with parentId 42 matches code 42; the orphan, with a null parentId, does
        // not.
        Coded found = db.findFirst(Selector.from(Coded.class));
        assertEquals(1, found.children.size());
        assertEquals("c", found.children.get(0).name);

        db.deleteAll(Arrays.asList(found));
        // Deleting a Coded deletes no children: c and orphan both remain.
        assertEquals(2, children().size());

        Coded noCode = new Coded();
        db.saveOrUpdate(noCode);
        // With code null no children match, and the field holds an empty list rather than null.
        // noCode is now the only Coded row.
        assertEquals(0, db.<Coded>findFirst(Selector.from(Coded.class)).children.size());
    }
}
