/*
 * Receives serialized navigation events from the native service through a byte-array callback and
 * turns them into calls on the SDK's Java listeners. Each blob is parsed into SdkEventData on the
 * calling thread. A Runnable that holds the parsed data is then queued on one of two executors,
 * chosen by event code. On the worker thread, notifyEventsObservers decodes the payload for that
 * event, converts it with ProtoBuffToValueObjectConverter, updates shared state in
 * NavigationManagerHelper or LocationManager, and calls the listener sets held by the manager
 * singletons. Several cases only build a NavigationStatus, which a final step sends to the
 * navigation status listeners. Map-matching results also reach java.util.Observable observers.
 */
package com.fenvovel.sdk.navigation.controller;

import com.google.protobuf.InvalidProtocolBufferException;
import com.fenvovel.arp.sdk.jni.AutoSdkNavigationServiceCallback;
import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkEventData;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkServiceEventCode;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkServiceStatus;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkServiceStatusCode;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.AlertAheadInfo;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.AlertAheadObject;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.AlertObjectType;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.AudioGuidance;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.IntersectionStreetUpdate;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.IntersectionViewInfo;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.LocationArrival;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.MapMatchingFeedback;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.NavigationSessionCompleteInfo;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.NavigationStatusInfo;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.RouteResponse;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.SdkEventServiceInitialization;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.TrafficOnRoute;
import com.fenvovel.sdk.location.LocationManager;
import com.fenvovel.sdk.location.MapMatchingPosition;
import com.fenvovel.sdk.location.MapMatchingPositionListener;
import com.fenvovel.sdk.logging.Log;
import com.fenvovel.sdk.logshed.LogShedLogger;
import com.fenvovel.sdk.map.InitialiseManager;
import com.fenvovel.sdk.map.InitialiseStatusListener;
import com.fenvovel.sdk.navigation.listener.AlertListener;
import com.fenvovel.sdk.navigation.listener.NavigationRouteListener;
import com.fenvovel.sdk.navigation.listener.NavigationStatusListener;
import com.fenvovel.sdk.navigation.listener.RouteListener;
import com.fenvovel.sdk.navigation.listener.TimeZoneUpdateListener;
import com.fenvovel.sdk.navigation.listener.TrafficRouteListener;
import com.fenvovel.sdk.navigation.listener.VoiceGuidanceListener;
import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.DynamicRerouteInfo;
import com.fenvovel.sdk.navigation.model.GenericAlert;
import com.fenvovel.sdk.navigation.model.NavigationStatus;
import com.fenvovel.sdk.navigation.model.RouteError;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.Status;
import com.fenvovel.sdk.navigation.model.TimeZoneInfo;
import com.fenvovel.sdk.navigation.model.TrafficIncident;
import com.fenvovel.sdk.navigation.model.TrafficRouteInfo;
import com.fenvovel.sdk.navigation.model.VoiceGuidance;
import com.fenvovel.sdk.navigation.model.WhereAmIInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * @desc Class is responsible to distribute the navigation events and pure route callbacks which call back from Native layer.
 */
public class RouteAndNavigationNotifier extends Observable implements AutoSdkNavigationServiceCallback {

  /****************** FPS State ***********************/
  /**
   * Idle Fps Value
   */
  private static final int FPS_IDLE = 2;
  /**
   * Follow car fps value
   */
  private static final int FPS_FOLLOW_VEHICLE = 3;

  /**
   * Field initializers run as part of this constructor, so the executor holder below already
   * exists when construction returns, even though the body is empty.
   */
  public RouteAndNavigationNotifier() {

  }

  /**
   * excutors used for notify purpose.
   */
  private NavigationCallbacksThreadExecutor navigationCallbacksThreadExecutor = new NavigationCallbacksThreadExecutor();

  /**
   * Release the thread resource.
   */
  public void release() {
    // The first call hands the release to the executor holder and then clears the field, so a
    // second call does nothing.
    if (null != navigationCallbacksThreadExecutor) {
      navigationCallbacksThreadExecutor.release();
      navigationCallbacksThreadExecutor = null;
    }
  }

  /**
   * Called by the native layer with a serialized SdkEventData. Parsing the envelope and choosing
   * an executor happen on the caller's thread. Payload decoding and every listener call happen
   * later, inside the queued task.
   */
  @Override
  public void autoSdkNavigationStatusCallback(byte[] eventData) {
    // A null blob is dropped without logging, and nothing is queued.
    if (null == eventData) {
      return;
    }
    try {
      // Malformed bytes make parseFrom throw InvalidProtocolBufferException. The outer catch logs
      // it at error level, and no task is queued for that event.
      final SdkEventData sdkEventData = SdkEventData.parseFrom(eventData);

      final SdkServiceEventCode eventCode = sdkEventData.getEvent();

      final SdkServiceStatus sdkEventStatus = sdkEventData.getStatus();
      if (null == sdkEventStatus) {
        return;
      }

      // The native status code is converted once here, by its protobuf number. The task captures
      // the result, so every case sees the same Status value.
      final Status eventStatus = Status.valueOf(sdkEventStatus.getStatusCode().getNumber());

      if (null == eventCode) {
        return;
      }

      // The task has its own catch because each case parses its payload again with parseFrom, and
      // run cannot throw a checked exception. A bad payload is logged and that event's listeners
      // are skipped.
      Runnable navKitCallbackTask = new Runnable() {
        public void run() {
          try {
            notifyEventsObservers(eventCode, eventStatus, sdkEventData);
          } catch (InvalidProtocolBufferException exception) {
            Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, RouteAndNavigationNotifier.this.getClass(), exception.getMessage()); //$NON-NLS-1$

          }
        }
      };
      // events that will be processed on the other callbacks thread
      if (eventCode == SdkServiceEventCode.EVENT_MAP_MATCHING_FEEDBACK
        || eventCode == SdkServiceEventCode.EVENT_AHEAD_ALERT_UPDATE
        || eventCode == SdkServiceEventCode.EVENT_GPS_SIGNAL_STATE_CHANGE
        || eventCode == SdkServiceEventCode.EVENT_TIME_ZONE_UPDATE) {
        // Exactly these four codes go to the other-callbacks executor.
        navigationCallbacksThreadExecutor.getOtherCallbacksExecutorService().execute(navKitCallbackTask);
      } else {
        // Every remaining code goes to this executor, including codes that reach the default
        // branch and are only logged.
        navigationCallbacksThreadExecutor.getNavigationServiceCallbackExecutorService().execute(navKitCallbackTask);
      }
    } catch (InvalidProtocolBufferException exception) {
      Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, getClass(), exception.getMessage()); //$NON-NLS-1$
    }
  }

  /* Notify the observers of route or navigation related events(will be used internally)
      * @param eventCode
   * @param eventStatus
   * @param sdkEventData
   * @exception  InvalidProtocolBufferException
   */
  private void notifyEventsObservers(SdkServiceEventCode eventCode, Status eventStatus,
    SdkEventData sdkEventData) throws InvalidProtocolBufferException {

    // Some cases set these two locals, and the block after the switch reads them. A case that
    // leaves navigationStatus null produces no onUpdateNavigationStatus call.
    NavigationStatus navigationStatus = null;
    boolean reportAsSuccessful = false;

    switch (eventCode) {

      // Initialization listeners come from InitialiseManager, not NavigationManager. The
      // conversion call sits inside the loop, so each listener receives its own converted object.
      case EVENT_INITIALIZATION:
        SdkEventServiceInitialization serviceInitialization =
          SdkEventServiceInitialization.parseFrom(sdkEventData.getEventData());
        CopyOnWriteArraySet<InitialiseStatusListener> initialiseStatusListeners =
          InitialiseManager.getInstance().getInitialiseStatusListeners();
        // Iterating a CopyOnWriteArraySet walks a snapshot. A listener added or removed during the
        // loop does not change this pass and causes no ConcurrentModificationException. The same
        // holds for every listener loop below.
        for (InitialiseStatusListener listener : initialiseStatusListeners) {
          if (null != listener) {
            listener.onInitialised(ProtoBuffToValueObjectConverter.convertSdkInitialization(serviceInitialization,
              eventStatus));
          }
        }
        break;

      case EVENT_ROUTE_PLAN:
        RouteResponse routeResponse = RouteResponse.parseFrom(sdkEventData.getEventData());
        // When the response carries no error code, the error stays GENERAL. Success is decided
        // only by getValue() == 0, never by the Status passed in.
        RouteError routeError = RouteError.GENERAL;
        if (routeResponse.hasErrorCode()) {
          routeError = RouteError.valueOf(routeResponse.getErrorCode());
        }

        // The routes are converted and logged once; each listener gets its own copy of the list.
        List<RouteInfo> routeInfoList = new ArrayList<>();
        // Routes are converted and logged only on success. On failure the list stays empty and is
        // never handed out.
        if (routeError.getValue() == 0) {
          for (AutoSdkServiceNavigation.RouteInfo routeInfo : routeResponse.getRouteInfoList()) {
            RouteInfo convertedRouteInfo = ProtoBuffToValueObjectConverter.convertRouteInfo(routeInfo);
            routeInfoList.add(convertedRouteInfo);
            LogShedLogger.logRouteCalculationEvent(convertedRouteInfo);
          }
        }
        // Example: two routes with error value 0 mean every route listener gets
        // onRouteCalculationCompleted with a two-element list and the session id. A nonzero error
        // means onRouteCalculationFailed with that error and the same session id.
        for (RouteListener routeListener : RouteManager.getInstance().getRouteListeners()) {
          if (null != routeListener) {
            if (routeError.getValue() == 0) {
              routeListener.onRouteCalculationCompleted(new ArrayList<>(routeInfoList), sdkEventData.getSessionId());
            } else {
              routeListener.onRouteCalculationFailed(routeError, sdkEventData.getSessionId());
            }
          }
        }
        break;
      case EVENT_NAVIGATION_NEW_ROUTE:
        //Listener for new and reroute
        CopyOnWriteArraySet<NavigationRouteListener> navigationRouteListeners = NavigationManager.getInstance().getNavigationRouteListeners();

        // Only a successful event carries a RouteInfo payload. The route id from that payload is
        // used to look up the DisplayRouteInfo that NavigationManager already holds.
        if (eventStatus == Status.Successful) {
          RouteInfo routeInfo =
            ProtoBuffToValueObjectConverter.convertRouteInfo(AutoSdkServiceNavigation.RouteInfo.parseFrom(sdkEventData.getEventData()));

          DisplayRouteInfo displayRouteInfo =
            NavigationManager.getInstance().getDisplayRouteInfo(routeInfo.getRouteId());
          // When no display route is registered for that id, no route listener is called for this
          // event.
          if (null != displayRouteInfo) {
            //NavKit use the same model for new route and reroute so we need to make check its
            // new or it is reroute because of deviation.
            NavigationManagerHelper.updateNavigationDataWhenRouteForNavigationCreated(displayRouteInfo);
            LogShedLogger.logNavigationStartEvent(displayRouteInfo);
            // Two static flags decide between a new route and a reroute. Example: the first event
            // (not full guidance) sets started and calls onNewNavigationRoute. A later
            // full-guidance event, with ended still false, sets ended and again calls
            // onNewNavigationRoute. Any event after that calls onNavigationReroute.
            if (!NavigationManagerHelper.navigationRouteFullGuidanceStarted) {
              NavigationManagerHelper.navigationRouteFullGuidanceStarted = true;
              if (displayRouteInfo.isFullGuidance()) {
                NavigationManagerHelper.navigationRouteFullGuidanceEnded = true;
              }
              for (NavigationRouteListener listener : navigationRouteListeners) {
                if (null != listener) {
                  listener.onNewNavigationRoute(eventStatus, displayRouteInfo);
                }
              }
            } else {
              if (displayRouteInfo.isFullGuidance() && !NavigationManagerHelper.navigationRouteFullGuidanceEnded) {
                NavigationManagerHelper.navigationRouteFullGuidanceEnded = true;
                for (NavigationRouteListener listener : navigationRouteListeners) {
                  if (null != listener) {
                    listener.onNewNavigationRoute(eventStatus, displayRouteInfo);
                  }
                }
              } else {
                for (NavigationRouteListener listener : navigationRouteListeners) {
                  if (null != listener) {
                    listener.onNavigationReroute(eventStatus, displayRouteInfo);
                  }
                }
              }
            }
          }
          notifyFpsStateChanged(FPS_FOLLOW_VEHICLE);
        } else {
          // On failure every route listener gets onNewNavigationRoute with the failing status and
          // a null route. onNavigationReroute is never used on this path.
          for (NavigationRouteListener listener : navigationRouteListeners) {
            if (null != listener) {
              listener.onNewNavigationRoute(eventStatus, null);//Send null route
            }
          }
        }
        break;

      case EVENT_MAP_MATCHING_FEEDBACK:
        // Unsuccessful map-matching events are ignored without a payload parse. On success the
        // order is: store the position in LocationManager, notify the Observable observers, then
        // call the position listeners.
        if (eventStatus == Status.Successful) {
          MapMatchingFeedback mapMatchingFeedback = MapMatchingFeedback.parseFrom(sdkEventData.getEventData());

          MapMatchingPosition mapMatchingPosition =
            ProtoBuffToValueObjectConverter.convertMapMatchingFeedback(mapMatchingFeedback);

          LocationManager.getInstance().setMatchedPosition(mapMatchingPosition);

          //Set changed and notify the observers
          notifyMatchedPositionReceived();

          //Notify the listeners if user set it
          CopyOnWriteArraySet<MapMatchingPositionListener> mapMatchingPositionListeners =
            LocationManager.getInstance().getMapMatchingPositionListeners();
          for (MapMatchingPositionListener listener : mapMatchingPositionListeners) {
            if (null != listener) {
              listener.onMapMatchingPosition(mapMatchingPosition);
            }
          }
        }
        break;

      // No status check is made here. The payload is always parsed, and listeners receive
      // eventStatus as it came, even when it is not Successful.
      case EVENT_INTERSECTION_UPDATE:
        IntersectionStreetUpdate intersectionStreetUpdate =
          IntersectionStreetUpdate.parseFrom(sdkEventData.getEventData());
        WhereAmIInfo intersectionStreetUpdateInformation =
          ProtoBuffToValueObjectConverter.convertIntersectionStreetUpdate(intersectionStreetUpdate);

        //Notify navigation status listener
        for (NavigationStatusListener listener : NavigationManager.getInstance().getNavigationStatusListeners()) {
          if (null != listener) {
            listener.onWhereAmIInfoUpdated(eventStatus, intersectionStreetUpdateInformation);
          }
        }
        break;

      case EVENT_NAVIGATION_PLAY_VOICE_GUIDANCE:
        // Guidance is delivered only when the manager's flag is on, the status is Successful, and
        // conversion yields a non-null object with a non-empty text list. Otherwise it is dropped
        // silently. When the flag is off, the payload is not parsed at all.
        if (NavigationManager.getInstance().voiceGuidanceEnabled
          && (eventStatus == Status.Successful)) {
          AudioGuidance audioGuidance = AudioGuidance.parseFrom(sdkEventData.getEventData());
          VoiceGuidance voiceGuidance = ProtoBuffToValueObjectConverter.convertAudioGuidance(audioGuidance);
          if (null != voiceGuidance) {
            if (null != voiceGuidance.getGuidanceTexts() && !voiceGuidance.getGuidanceTexts().isEmpty()) {
              CopyOnWriteArraySet<VoiceGuidanceListener> voiceGuidanceListeners =
                NavigationManager.getInstance().getVoiceGuidanceListeners();
              for (VoiceGuidanceListener listener : voiceGuidanceListeners) {
                if (null != listener) {
                  listener.onVoiceGuidance(voiceGuidance);
                }
              }
            }
          }
        }
        break;

      case EVENT_NAVIGATION_APPROACHING_MANEUVER_POINT:
        // STATUS_ON maps to entering a maneuver and STATUS_OFF to leaving it. Any other code
        // leaves navigationStatus null, so nothing is reported. reportAsSuccessful makes the final
        // block send Status.Successful instead of the status converted from ON or OFF.
        if (sdkEventData.getStatus().getStatusCode() == SdkServiceStatusCode.STATUS_ON) {
          reportAsSuccessful = true;
          navigationStatus = ProtoBuffToValueObjectConverter
            .createNavigationStatusObjectAtCertainEvents(NavigationStatus.NOTIFICATION_ENTER_MANEUVER);
        } else if (sdkEventData.getStatus().getStatusCode() == SdkServiceStatusCode.STATUS_OFF) {
          reportAsSuccessful = true;
          navigationStatus = ProtoBuffToValueObjectConverter
            .createNavigationStatusObjectAtCertainEvents(NavigationStatus.NOTIFICATION_LEAVE_MANEUVER);
        }
        break;

      case EVENT_NAVIGATION_DEVIATION_STATE_CHANGE:
        // Same ON/OFF pattern as the maneuver case, mapped to deviation started and ended.
        if (sdkEventData.getStatus().getStatusCode() == SdkServiceStatusCode.STATUS_ON) {
          reportAsSuccessful = true;
          navigationStatus = ProtoBuffToValueObjectConverter
            .createNavigationStatusObjectAtCertainEvents(NavigationStatus.NOTIFICATION_DEVIATION_STARTED);
        } else if (sdkEventData.getStatus().getStatusCode() == SdkServiceStatusCode.STATUS_OFF) {
          reportAsSuccessful = true;
          navigationStatus = ProtoBuffToValueObjectConverter
            .createNavigationStatusObjectAtCertainEvents(NavigationStatus.NOTIFICATION_DEVIATION_ENDED);
        }
        break;

      case EVENT_NAVIGATION_ADI_STATE_CHANGE:
        // Same ON/OFF pattern, mapped to ADI started and ended.
        if (sdkEventData.getStatus().getStatusCode() == SdkServiceStatusCode.STATUS_ON) {
          reportAsSuccessful = true;
          navigationStatus = ProtoBuffToValueObjectConverter
            .createNavigationStatusObjectAtCertainEvents(NavigationStatus.NOTIFICATION_ADI_STARTED);
        } else if (sdkEventData.getStatus().getStatusCode() == SdkServiceStatusCode.STATUS_OFF) {
          reportAsSuccessful = true;
          navigationStatus = ProtoBuffToValueObjectConverter
            .createNavigationStatusObjectAtCertainEvents(NavigationStatus.NOTIFICATION_ADI_ENDED);
        }
        break;

      case EVENT_GPS_SIGNAL_STATE_CHANGE:
        // GPS changes only update LocationManager. navigationStatus stays null, so setting
        // reportAsSuccessful has no visible effect here, and no status listener is called.
        if (sdkEventData.getStatus().getStatusCode() == SdkServiceStatusCode.STATUS_ON) {
          reportAsSuccessful = true;
          LocationManager.getInstance().setGpsAvailable(true);
        } else if (sdkEventData.getStatus().getStatusCode() == SdkServiceStatusCode.STATUS_OFF) {
          reportAsSuccessful = true;
          LocationManager.getInstance().setGpsAvailable(false);
        }
        break;

      case EVENT_NAVIGATION_UPDATE_STATUS:
        NavigationStatusInfo navigationStatusInfo =
          NavigationStatusInfo.parseFrom(sdkEventData.getEventData());
        // The converted status goes out through the final block with the event's own status,
        // because reportAsSuccessful stays false.
        navigationStatus =
          ProtoBuffToValueObjectConverter.convertNavigationStatusInfo(navigationStatusInfo);
        break;

      case EVENT_NAVIGATION_SESSION_COMPLETED:
        NavigationSessionCompleteInfo navigationSessionCompleteInfo =
          NavigationSessionCompleteInfo.parseFrom(sdkEventData.getEventData());
        // Navigation data is reset from this status before any listener is told. Because
        // navigationStatus is non-null, the final block then also sends it through
        // onUpdateNavigationStatus, after onNavigationStopped.
        navigationStatus =
          ProtoBuffToValueObjectConverter.createNavigationStatusObjectFromNavigationSessionCompleteInfo(navigationSessionCompleteInfo);

        //Reset route for navigation
        NavigationManagerHelper.updateNavigationDataWhenErrorOrAtFinish(navigationStatus);

        for (NavigationStatusListener listener : NavigationManager.getInstance().getNavigationStatusListeners()) {
          if (null != listener) {
            listener.onNavigationStopped(eventStatus, navigationStatus);
          }
        }

        notifyFpsStateChanged(FPS_IDLE);
        break;

      case EVENT_NAVIGATION_LOCATION_ARRIVAL:
        // Example: waypoint 1 arrived resets the estimation for index 1, calls
        // onWaypointReached(1) on each listener, and then the final block sends
        // onUpdateNavigationStatus. A notification value outside the three cases skips the helper
        // and the per-listener calls, but the final update is still sent.
        LocationArrival locationArrival = LocationArrival.parseFrom(sdkEventData.getEventData());
        navigationStatus =
          ProtoBuffToValueObjectConverter.createNavigationStatusObjectFromLocationArrival(locationArrival);

        // The reset and arrival helpers run once, before any listener is told, whether there are
        // no listeners or several.
        switch (navigationStatus.getNavigationStateNotification()) {
          case NavigationStatus.NOTIFICATION_WAYPOINT_ARRIVED:
          case NavigationStatus.NOTIFICATION_WAYPOINT_LEFT:
            NavigationManagerHelper.resetWaypointTravelEstimation(locationArrival.getWayPointIndex());
            break;
          case NavigationStatus.NOTIFICATION_DESTINATION_ARRIVED:
            NavigationManagerHelper.updateNavigationDataAtDestinationArrival();
            break;
        }
        for (NavigationStatusListener listener : NavigationManager.getInstance().getNavigationStatusListeners()) {
          if (null != listener) {
            switch (navigationStatus.getNavigationStateNotification()) {
              case NavigationStatus.NOTIFICATION_WAYPOINT_ARRIVED:
                listener.onWaypointReached(locationArrival.getWayPointIndex());
                break;
              case NavigationStatus.NOTIFICATION_WAYPOINT_LEFT:
                listener.onWaypointLeft(locationArrival.getWayPointIndex());
                break;
              case NavigationStatus.NOTIFICATION_DESTINATION_ARRIVED:
                listener.onDestinationReached(navigationStatus.getLocationArrivalInfo());
                break;
            }
          }
        }
        break;

      case EVENT_NAVIGATION_UPDATE_INTERSECTION_VIEW:
        // The intersection view is reported only through the final onUpdateNavigationStatus, and
        // only when the event succeeded.
        if (eventStatus == Status.Successful) {
          IntersectionViewInfo intersectionViewInfo =
            IntersectionViewInfo.parseFrom(sdkEventData.getEventData());
          navigationStatus =
            ProtoBuffToValueObjectConverter.createNavigationStatusObjectFromIntersectionViewInfo(intersectionViewInfo);
        }
        break;

      case EVENT_NAVIGATION_TRAFFIC_ON_ROUTE_UPDATE:
        // Traffic listeners are called only on success and only when a display route exists for
        // the traffic info's route id. The helper updates that route first. navigationStatus stays
        // null.
        if (eventStatus == Status.Successful) {
          TrafficOnRoute trafficOnRoute = TrafficOnRoute.parseFrom(sdkEventData.getEventData());
          TrafficRouteInfo trafficRouteInfo =
            ProtoBuffToValueObjectConverter.convertTrafficOnRoute(trafficOnRoute);

          DisplayRouteInfo displayRouteInfo =
            NavigationManager.getInstance().getDisplayRouteInfo(trafficRouteInfo.getRouteId());
          if (null != displayRouteInfo) {
            NavigationManagerHelper.updateNavigationDataWhenRouteUpdatedBecauseOfTraffic(displayRouteInfo,
              trafficRouteInfo);

            CopyOnWriteArraySet<TrafficRouteListener> trafficRouteListeners =
              NavigationManager.getInstance().getTrafficRouteListeners();
            for (TrafficRouteListener listener : trafficRouteListeners) {
              if (null != listener) {
                listener.onTrafficAlongRoute(trafficRouteInfo);
              }
            }
          }
        }
        break;

      case EVENT_TIME_ZONE_UPDATE:
        // The helper stores the new time zone before any listener is called. Failed events are
        // ignored without a payload parse.
        if (eventStatus == Status.Successful) {
          AutoSdkServiceNavigation.TimeZoneInfo timeZoneInfo = AutoSdkServiceNavigation.TimeZoneInfo.parseFrom(sdkEventData.getEventData());
          TimeZoneInfo updatedTimeZoneInfo =
            ProtoBuffToValueObjectConverter.convertTimeZoneInfo(timeZoneInfo);

          NavigationManagerHelper.updateTimeZoneInfo(updatedTimeZoneInfo);

          CopyOnWriteArraySet<TimeZoneUpdateListener> timeZoneUpdateListeners =
            NavigationManager.getInstance().getTimeZoneUpdateListeners();
          for (TimeZoneUpdateListener listener : timeZoneUpdateListeners) {
            if (null != listener) {
              listener.onTimeZoneUpdated(updatedTimeZoneInfo);
            }
          }
        }
        break;

      case EVENT_AHEAD_ALERT_UPDATE:
        if (eventStatus == Status.Successful) {

          // Alerts are split by type. A traffic-incident type with an incident payload goes to
          // incidentAlerts. Any other alert, including one with no type set, that has another
          // object goes to genericAlerts. A traffic-incident type without an incident payload is
          // dropped.
          AlertAheadInfo alertAheadInfo = AlertAheadInfo.parseFrom(sdkEventData.getEventData());
          List<TrafficIncident> incidentAlerts = new ArrayList<>();
          List<GenericAlert> genericAlerts = new ArrayList<>();
          for (AlertAheadObject alert : alertAheadInfo.getAlertObjectsList()) {
            if (null == alert) {
              continue;
            }
            if (alert.hasAlertType()
              && alert.getAlertType() == AlertObjectType.ALERT_TYPE_TRAFFIC_INCIDENTS) {
              if (alert.hasTrafficIncident()) {
                TrafficIncident trafficIncident =
                  ProtoBuffToValueObjectConverter.convertAlertAheadToTrafficIncident(alert);
                if (null != trafficIncident) {
                  incidentAlerts.add(trafficIncident);
                }
              }
            } else {
              if (alert.hasOtherObject()) {
                GenericAlert genericAlert =
                  ProtoBuffToValueObjectConverter.convertAlertAheadToGenericAlert(alert);
                if (null != genericAlert) {
                  genericAlerts.add(genericAlert);
                }
              }
            }
          }
          // Example: alerts [incident, generic, incident] mean each listener gets onGenericAlerts
          // with one item, then onIncidentAlerts with two. All listeners share the same list
          // instances, unlike the route-plan copies. When both lists are empty, no listener is
          // called.
          if (genericAlerts.size() > 0 || incidentAlerts.size() > 0) {
            CopyOnWriteArraySet<AlertListener> alertListeners = NavigationManager.getInstance().getAlertListeners();
            for (AlertListener listener : alertListeners) {
              if (null != listener) {
                if (genericAlerts.size() > 0) {
                  listener.onGenericAlerts(genericAlerts);
                }
                if (incidentAlerts.size() > 0) {
                  listener.onIncidentAlerts(incidentAlerts);
                }
              }
            }
          }
        }
        break;

      case EVENT_NAVIGATION_DYNAMIC_REROUTE:
        CopyOnWriteArraySet<NavigationRouteListener> rerouteListeners =
          NavigationManager.getInstance().getNavigationRouteListeners();
        // On success the reroute info is converted once, and every route listener gets the same
        // object with the Successful status.
        if (eventStatus == Status.Successful) {
          AutoSdkServiceNavigation.DynamicRerouteInfo dynamicRerouteInfo = AutoSdkServiceNavigation.DynamicRerouteInfo
            .parseFrom(sdkEventData.getEventData());
          DynamicRerouteInfo rerouteInfo = ProtoBuffToValueObjectConverter.convertDynamicRerouteInfo(dynamicRerouteInfo);

          for (NavigationRouteListener listener : rerouteListeners) {
            if (null != listener) {
              listener.onNavigationDynamicReroute(eventStatus, rerouteInfo);
            }
          }
          break;
        }
        // a failed reroute falls through and is logged as unhandled
      default:
        // Unlisted codes are only logged at debug level. They leave navigationStatus null, so the
        // final block sends nothing.
        Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, getClass(), "UnHandled Message"); //$NON-NLS-1$
        break;
    }

    //Notify the navigation status listeners of the collected status
    if(null != navigationStatus) {
        // Only the ON/OFF cases set reportAsSuccessful. For status updates, session completion,
        // location arrival and intersection view, the event's own status is passed on unchanged.
        CopyOnWriteArraySet<NavigationStatusListener> navigationStatusListeners =
                NavigationManager.getInstance().getNavigationStatusListeners();
        if (reportAsSuccessful) {
            eventStatus = Status.Successful;
        }
        for (NavigationStatusListener listener : navigationStatusListeners) {
            if (null != listener) {
                listener.onUpdateNavigationStatus(eventStatus, navigationStatus);
            }
        }
    }
  }

  private void notifyFpsStateChanged(int currentState) {

  }

  /**
   * notify the observers if received a proper map matching result from native layer
   */
  private void notifyMatchedPositionReceived() {
    // java.util.Observable ignores notifyObservers unless setChanged was called first. The Byte
    // argument with value 1 does not carry the position itself.
    setChanged();
    notifyObservers(Byte.valueOf((byte) 1));

  }


}
