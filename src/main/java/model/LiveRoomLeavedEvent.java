package model;

/** Posted on the global bus when this client has left its live room (e.g. another client took it over). */
public class LiveRoomLeavedEvent {
}
