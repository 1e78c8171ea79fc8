/*
 * Keeps an array-backed list of constraint widgets and feeds them into a layout analysis group
 * through analyze. addWidget appends and grows the array as needed, and clear empties it. analyze
 * first adds every stored child to the given group, then runs Grouping.findDependents on each
 * child with the same n and list.
 */
package q;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.analyzer.Grouping;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

import java.util.ArrayList;
import java.util.Arrays;

public class WidgetGroup extends ConstraintWidget implements TextStateViewModel
{
    /**
     * Backing store whose length is the capacity; only the first childCount slots hold widgets.
     */
    public ConstraintWidget[] children;
    public int childCount;
    
    public WidgetGroup() {
        this.children = new ConstraintWidget[4];
        this.childCount = 0;
    }
    
    @Override
    public void addWidget(final ConstraintWidget constraintWidget) {
        // Self and null are ignored, so addWidget never stores the group itself or a null entry.
        if (constraintWidget == this) {
            return;
        }
        if (constraintWidget == null) {
            return;
        }
        ++this.childCount;
        final ConstraintWidget[] children = this.children;
        // The count is bumped first, then checked. With the starting capacity 4, the fifth add
        // makes childCount 5, the array is copied to length 8, and the widget lands at index 4.
        if (this.childCount > children.length) {
            this.children = Arrays.copyOf(children, children.length * 2);
        }
        this.children[this.childCount - 1] = constraintWidget;
    }
    
    @Override
    public void updateContainer(final ConstraintWidgetContainer container) {
    }
    
    @Override
    public void clear() {
        this.childCount = 0;
        // Nulls every slot, not just the first childCount, but keeps the grown array length.
        Arrays.fill(this.children, null);
    }
    
    public void analyze(final ArrayList<androidx.constraintlayout.core.widgets.analyzer.WidgetGroup> list, final int n, final androidx.constraintlayout.core.widgets.analyzer.WidgetGroup group) {
        // Every child goes to group before Grouping.findDependents runs on any of them.
        for (int i = 0; i < this.childCount; ++i) {
            group.add(this.children[i]);
        }
        for (int j = 0; j < this.childCount; ++j) {
            Grouping.findDependents(this.children[j], n, list, group);
        }
    }
    
    /**
     * For n 0 this returns the first child's horizontalGroup that isn't -1, and for n 1 the first verticalGroup. It
     * returns -1 for an empty group, for no match, or for any other n.
     */
    public int getSideAnchor(final int n) {
        for (int i = 0; i < this.childCount; ++i) {
            final ConstraintWidget constraintWidget = this.children[i];
            if (n == 0) {
                final int u0 = constraintWidget.horizontalGroup;
                if (u0 != -1) {
                    return u0;
                }
            }
            if (n == 1) {
                final int v0 = constraintWidget.verticalGroup;
                if (v0 != -1) {
                    return v0;
                }
            }
        }
        return -1;
    }
}
