/*
 * Fans IM SDK team and team-member events out to two registries: per-session listeners, kept in a
 * map of sets, and global group-change listeners, kept in one set. The four SDK observers, handed
 * out through getters, and the two notify methods all dispatch the same way. Under the map's lock
 * they look up the set keyed by the event's team id and call each listener in it. Then, under the
 * global set's lock, they call every global listener. The two locks are taken one after the other,
 * never nested, and each guards every read and write of its collection.
 */
package com.netease.android.cloudgame.plugin.livechat;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import logging.Logger;

public final class GroupChangeObserver {

   private final String tag = "GroupChangeObserver";

   /**
    * Keyed by session id, which the dispatchers match against each event's team id. Because each
    * value is a set, adding the same listener twice has no extra effect. A set stays in the map
    * once created, even after its last listener is removed.
    */
   private final HashMap<String, HashSet<ILiveChatService.LiveChatListener>> listeners = new HashMap<>();
   /**
    * Called for events of every team, with the team id passed in each call.
    */
   private final HashSet<ILiveChatService.GroupChangeListener> groupChangeListeners = new HashSet<>();

   /**
    * Creates the session's set on first use, then adds to it. After the put, the second lookup
    * cannot return null, so the null check never skips the add. This runs under the same lock the
    * observers hold while dispatching.
    */
   public final void addListener(String sessionId, ILiveChatService.LiveChatListener listener) {
      synchronized (listeners) {
         if (listeners.get(sessionId) == null) {
            listeners.put(sessionId, new HashSet<ILiveChatService.LiveChatListener>());
         }
         HashSet<ILiveChatService.LiveChatListener> liveChatListenerHashSet = listeners.get(sessionId);
         if (liveChatListenerHashSet != null) {
            liveChatListenerHashSet.add(listener);
         }
      }
   }

   public final void addGroupChangeListener(ILiveChatService.GroupChangeListener listener) {
      synchronized (groupChangeListeners) {
         groupChangeListeners.add(listener);
      }
   }

   /**
    * For each removed member, that team's session listeners get only the account, while global
    * listeners get both team id and account. The global loop runs member by member: two members
    * and three global listeners give six calls, all three listeners for the first member before
    * any for the second. An empty list logs size 0 and calls nobody.
    */
   private Observer<List<TeamMember>> memberRemoveObserver = new Observer<List<TeamMember>>() {
      @Override
      public void onEvent(List<TeamMember> teamMembers) {
         Logger.info(tag, "team member remove, size " + String.valueOf(teamMembers.size()));
         synchronized (listeners) {
            for (TeamMember teamMember : teamMembers) {
               HashSet<ILiveChatService.LiveChatListener> liveChatListeners = listeners.get(teamMember.getTid());
               if (liveChatListeners != null) {
                  for (ILiveChatService.LiveChatListener listener : liveChatListeners) {
                     listener.onMemberRemoved(teamMember.getAccount());
                  }
               }
            }
         }
         synchronized (groupChangeListeners) {
            for (TeamMember teamMember : teamMembers) {
               for (ILiveChatService.GroupChangeListener listener : groupChangeListeners) {
                  listener.onMemberRemoved(teamMember.getTid(), teamMember.getAccount());
               }
            }
         }
      }
   };

   /**
    * Same two-stage dispatch as the member-remove observer, but calling onMemberUpdated.
    */
   private Observer<List<TeamMember>> memberUpdateObserver = new Observer<List<TeamMember>>() {
      @Override
      public void onEvent(List<TeamMember> teamMembers) {
         Logger.info(tag, "team member update, size " + String.valueOf(teamMembers.size()));

         synchronized (listeners) {
            for (TeamMember teamMember : teamMembers) {
               HashSet<ILiveChatService.LiveChatListener> liveChatListeners = listeners.get(teamMember.getTid());
               if (liveChatListeners != null) {
                  for (ILiveChatService.LiveChatListener listener : liveChatListeners) {
                     listener.onMemberUpdated(teamMember.getAccount());
                  }
               }
            }
         }
         synchronized (groupChangeListeners) {
            for (TeamMember teamMember : teamMembers) {
               for (ILiveChatService.GroupChangeListener listener : groupChangeListeners) {
                  listener.onMemberUpdated(teamMember.getTid(), teamMember.getAccount());
               }
            }
         }
      }
   };


   /**
    * A single-team event: only listeners keyed by this team's id hear it, then every global
    * listener; the id and name are logged first.
    */
   private final Observer<Team> teamRemoveObserver = new Observer<Team>() {
      @Override
      public void onEvent(Team team) {
         Logger.info(tag, "team remove, tid: " + team.getId() + ", tname: " + team.getName());
         synchronized (listeners) {
            HashSet<ILiveChatService.LiveChatListener> liveChatListeners = listeners.get(team.getId());
            if (liveChatListeners != null) {
               for (ILiveChatService.LiveChatListener listener : liveChatListeners) {
                  listener.onTeamRemoved(team.getId());
               }
            }
         }
         synchronized (groupChangeListeners) {
            for (ILiveChatService.GroupChangeListener listener : groupChangeListeners) {
               listener.onTeamRemoved(team.getId());
            }
         }
      }
   };

   /**
    * Unlike the other observers, this one logs nothing. Teams with no session set are skipped by
    * continue, but every team in the list still reaches every global listener.
    */
   private final Observer<List<Team>> teamListObserver = new Observer<List<Team>>() {

      @Override
      public void onEvent(List<Team> teamList) {
         synchronized (listeners) {
            for (Team team : teamList) {
               HashSet<ILiveChatService.LiveChatListener> liveChatListeners = listeners.get(team.getId());
               if (liveChatListeners == null) {
                  continue;
               }
               for (ILiveChatService.LiveChatListener listener : liveChatListeners) {
                  listener.onTeamUpdated(team.getId());
               }
            }
         }
         synchronized (groupChangeListeners) {
            for (Team team : teamList) {
               for (ILiveChatService.GroupChangeListener listener : groupChangeListeners) {
                  listener.onTeamUpdated(team.getId());
               }
            }
         }
      }
   };

   /**
    * Each getter returns the same observer instance every time it is called.
    */
   public final Observer<List<TeamMember>> getMemberRemoveObserver() {
      return this.memberRemoveObserver;
   }

   public final Observer<List<TeamMember>> getMemberUpdateObserver() {
      return this.memberUpdateObserver;
   }

   public final Observer<Team> getTeamRemoveObserver() {
      return this.teamRemoveObserver;
   }

   public final Observer<List<Team>> getTeamListObserver() {
      return this.teamListObserver;
   }

   /** Tells the team's listeners, then the global ones, that the team changed. */
   public final void notifyTeamChanged(String tid) {
      synchronized (listeners) {
         HashSet<ILiveChatService.LiveChatListener> liveChatListeners = listeners.get(tid);
         if (liveChatListeners != null) {
            for (ILiveChatService.LiveChatListener listener : liveChatListeners) {
               listener.onTeamUpdated(tid);
            }
         }
      }
      synchronized (groupChangeListeners) {
         for (ILiveChatService.GroupChangeListener listener : groupChangeListeners) {
            listener.onTeamUpdated(tid);
         }
      }
   }

   /**
    * Same fan-out as the team-remove observer, but driven by a caller-supplied id rather than an
    * SDK Team object, so no team name is logged.
    */
   public final void notifyTeamRemoved(String tid) {
      Logger.info(tag, "team remove from member removed " + tid);
      synchronized (listeners) {
         HashSet<ILiveChatService.LiveChatListener> liveChatListeners = listeners.get(tid);
         if (liveChatListeners != null) {
            for (ILiveChatService.LiveChatListener listener : liveChatListeners) {
               listener.onTeamRemoved(tid);
            }
         }
      }
      synchronized (groupChangeListeners) {
         for (ILiveChatService.GroupChangeListener listener : groupChangeListeners) {
            listener.onTeamRemoved(tid);
         }
      }
   }

   /**
    * Removing from an unknown session, or removing a listener that was never added, changes
    * nothing; an emptied set is left in the map.
    */
   public final void removeListener(String sessionId, ILiveChatService.LiveChatListener listener) {
      synchronized (listeners) {
         HashSet<ILiveChatService.LiveChatListener> liveChatListenerHashSet = listeners.get(sessionId);
         if (liveChatListenerHashSet != null) {
            liveChatListenerHashSet.remove(listener);
         }
      }
   }

   public final void removeGroupChangeListener(ILiveChatService.GroupChangeListener listener) {
      synchronized (groupChangeListeners) {
         groupChangeListeners.remove(listener);
      }
   }

}
