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
    public void resetSolverVariables(final androidx.constraintlayout.core.Cache c) {
        // Applied to this widget first, then to every direct child.
        super.resetSolverVariables(c);
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            this.children.get(i).resetSolverVariables(c);
        }
    }
    
    public void addChild(final ConstraintWidget widget) {
        // The widget is appended before being taken from its old owner. Re-adding it here removes
        // its first entry and moves it to the end. The owner returned by getParent() must be a
        // WidgetContainer, or the cast throws.
        this.children.add(widget);
        if (widget.getParent() != null) {
            ((WidgetContainer)widget.getParent()).removeChild(widget);
        }
        widget.setParent(this);
    }
    
    public ArrayList<ConstraintWidget> getChildren() {
        return this.children;
    }
    
    @Override
    public void reset() {
        // The children list is emptied before super.reset runs.
        this.children.clear();
        super.reset();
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
        // reset runs on the widget even when it was not in the list.
        constraintWidget.reset();
    }
    
    public void clearChildren() {
        // Unlike removeChild, this does not call reset on the dropped children.
        this.children.clear();
    }
}
