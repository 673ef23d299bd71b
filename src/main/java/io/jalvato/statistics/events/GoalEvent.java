package io.jalvato.statistics.events;

import io.jalvato.internal.ObjectUtils;
import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

/**
 * This class is for tracking goals. A goal has a category and optionally an action,
 * a label, a value and custom attributes.
 */
public class GoalEvent extends Event {
    private static final int EVENT_CATEGORY = 9360;
    private String category;
    private String action;
    private String label;
    private Integer value;
    private Param customAttributes = new Param();

    /**
     * Constructor only with goal category Can make a group of goal event by same category
     *
     * @param category category of this goal
     */
    public GoalEvent(String category) {
        // Action stays null here, so maybePut leaves it out of the payload.
        this(category, null);
    }

    /**
     * Constructor with goal category and action. Event label will be null.
     *
     * @param category category of this goal
     * @param action   detailed action of this goal
     */
    public GoalEvent(String category, String action) {
        super();
        this.category = category;
        this.action = action;
    }

    @Override
    public Param getEventData(Tracker tracker) {
        // Category is always put, even when null; the other fields go through maybePut.
        Param param = new Param()
                .put("category", category)
                .maybePut("action", action)
                .maybePut("label", label)
                .maybePut("value", value)
                .maybePut("customAttributes", customAttributes);
        // Only added when a subclass returns a non-null value.
        Param semantic = getSemanticAttributes();
        if (semantic != null) {
            param.put("semanticAttributes", semantic);
        }
        // All goal fields are wrapped under a single "goal" key.
        return new Param()
                .put("goal", param);
    }

    /**
     * Hook for subclasses; the base returns null, so no semanticAttributes key is sent.
     */
    protected Param getSemanticAttributes() {
        return null;
    }

    /**
     * To put detail information of this event.
     *
     * @param label detail information of this event
     * @return this event itself
     */
    public GoalEvent setLabel(String label) {
        // Like the other setters here, null is ignored, so a field once set cannot be cleared back
        // to null this way.
        if (label != null) {
            this.label = label;
        }
        return this;
    }

    /**
     * To put category of this event. You can make group by same category.
     *
     * @param category category of this event
     * @return this event itself
     */
    public GoalEvent setCategory(String category) {
        if (category != null) {
            this.category = category;
        }
        return this;
    }

    /**
     * To put detailed action of this event.
     *
     * @param action detailed action of this event
     * @return this event itself
     */
    public GoalEvent setAction(String action) {
        if (action != null) {
            this.action = action;
        }
        return this;
    }

    /**
     * To put value of this event. Integer type
     *
     * @param value value of this event
     * @return this event itself
     */
    public GoalEvent setValue(Integer value) {
        if (value != null) {
            this.value = value;
        }
        return this;
    }

    /**
     * To put a custom attribute of this event. Empty values are ignored.
     *
     * @param key   key of custom variable
     * @param value value of custom variable
     * @return this event itself
     */
    public GoalEvent setCustomAttribute(String key, Object value) {
        // Values that ObjectUtils.isEmpty reports as empty are dropped before maybePut sees them.
        if (!ObjectUtils.isEmpty(value)) {
            this.customAttributes.maybePut(key, value);
        }
        return this;
    }

    public String getGoalCategory() {
        return this.category;
    }

    public int getValue(){
        // An unset value reads as 0, so callers cannot tell unset from an explicit 0.
        return this.value == null ? 0 : this.value;
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
