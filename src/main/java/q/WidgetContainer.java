package q;

import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public class WidgetContainer extends ConstraintWidget
{
    public ArrayList<ConstraintWidget> children;
    
    public WidgetContainer() {
        this.children = new ArrayList<ConstraintWidget>();
    }
    
    @Override
    public void A0(final androidx.constraintlayout.core.Cache c) {
        // Applied to this widget first, then to every direct child.
        super.A0(c);
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            this.children.get(i).A0(c);
        }
    }
    
    public void addChild(final ConstraintWidget widget) {
        // The widget is appended before being taken from its old owner. Re-adding it here removes
        // its first entry and moves it to the end. The owner returned by M() must be a
        // WidgetContainer, or the cast throws.
        this.children.add(widget);
        if (widget.M() != null) {
            ((WidgetContainer)widget.M()).removeChild(widget);
        }
        widget.g1(this);
    }
    
    public ArrayList<ConstraintWidget> getChildren() {
        return this.children;
    }
    
    @Override
    public void w0() {
        // The children list is emptied before super.w0 runs.
        this.children.clear();
        super.w0();
    }
    
    public void resetChildren() {
        final ArrayList<ConstraintWidget> children = this.children;
        if (children == null) {
            return;
        }
        // Recurses only into nested containers. Plain widgets are left as they are.
        for (int size = children.size(), i = 0; i < size; ++i) {
            final ConstraintWidget constraintWidget = this.children.get(i);
            if (constraintWidget instanceof WidgetContainer) {
                ((WidgetContainer)constraintWidget).resetChildren();
            }
        }
    }
    
    public void removeChild(final ConstraintWidget constraintWidget) {
        this.children.remove(constraintWidget);
        // w0 runs on the widget even when it was not in the list.
        constraintWidget.w0();
    }
    
    public void clearChildren() {
        // Unlike removeChild, this does not call w0 on the dropped children.
        this.children.clear();
    }
}
