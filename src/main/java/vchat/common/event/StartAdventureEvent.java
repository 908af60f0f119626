/*
 * Pairs a flag telling whether an adventure started, initially false, with the Adventure itself;
 * the two fields are independent, so setting one does not change the other.
 */
package vchat.common.event;

import vchat.common.voice.Adventure;

public class StartAdventureEvent {
    boolean adventureStarted = false;
    Adventure adventure;

    public void setAdventureStarted(boolean adventureStarted) {
        this.adventureStarted = adventureStarted;
    }

    public boolean isAdventureStarted() {
        return adventureStarted;
    }

    public void setAdventure(Adventure adventure) {
        this.adventure = adventure;
    }

    public Adventure getAdventure() {
        return adventure;
    }
}
