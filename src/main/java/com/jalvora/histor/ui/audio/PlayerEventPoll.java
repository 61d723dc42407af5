/*
 * Pools PlayerEvent objects so callers can reuse them instead of allocating new ones. The pool
 * starts with 5 wrapped events and grows by 2 when none is free, up to a cap of 20. getEvent hands
 * out a free event and marks it busy, and returnEvent clears it for reuse. All public entry points
 * synchronize on the class monitor, and closeObjectPool drops the vector so that the next getEvent
 * rebuilds the pool.
 */
package com.jalvora.histor.ui.audio;

import com.jalvora.histor.ui.audio.HSAudioPlayerService.PlayerEvent;
import com.socks.library.KLog;

import java.util.Enumeration;
import java.util.Vector;

class PlayerEventPoll {
	private static final int initNum =5;
	private static final int maxObjects = 20;
	private static final int ADD_STEP=2;
	private static Vector<PoolePlayerEvent> events = null;
	private static int numObjects = 0;

	public PlayerEventPoll(){

	}
	static{
		createPool();
	}
	private synchronized static void createPool(){
		if(events != null){
			return;
		}
		numObjects = initNum;
		events = new Vector<PoolePlayerEvent>();
		for(int i=0;i<numObjects;i++){
			if(events.size() < maxObjects){
				PlayerEvent p = new PlayerEvent();
				events.addElement(new PoolePlayerEvent(p));
			}
		}
	}
	public synchronized static  PlayerEvent getEvent(){
		if(events == null){
			createPool();
		}
		PlayerEvent returnEvent = getFreeEvent();
		// A null result means every wrapper is busy and the pool is already at 20.
		while(returnEvent == null){
			// With all 20 busy, it waits on the class lock, releasing it, and polls
			// every 250 ms until one frees.
			try{
				PlayerEventPoll.class.wait(250);
			}catch(InterruptedException e){
				KLog.e("wzy6",e.toString());
			}
			// Rebuilds the pool if closeObjectPool emptied it while this thread was waiting.
			if(events == null){
				createPool();
			}
			returnEvent = getFreeEvent();
		}
		return returnEvent;
	}

	private static PlayerEvent getFreeEvent(){
		PlayerEvent returnEvent = findFreeEvent();
		if(returnEvent == null){
			 createPlayerEvent();
			 returnEvent = findFreeEvent();
			if(returnEvent == null){
				returnEvent = null;
			}
		}
		return returnEvent;
	}

	private static void createPlayerEvent(){
		if(events == null){
			return;
		}
			// The size check caps growth at 20. For example, at 19 only one of the two new events
			// is added.
			numObjects += ADD_STEP;
			for(int i=0;i<ADD_STEP;i++){
				if(events.size() < maxObjects){
					PlayerEvent p = new PlayerEvent();
					events.addElement(new PoolePlayerEvent(p));
				}
			}
	}
	private static PlayerEvent findFreeEvent(){
		PlayerEvent event = null;
		PoolePlayerEvent pEvent = null;
		Enumeration<PoolePlayerEvent> enums = events.elements();
		while((enums.hasMoreElements())){
			pEvent = enums.nextElement();
			if(pEvent == null){
				continue;
			}
			// Returns the first non-busy event and marks it busy before leaving the lock, so no
			// two callers get the same object.
			if(pEvent.isBusy() == false){
				event = pEvent.getEvent();
				pEvent.setBusy(true);
				break;
			}
		}
		return event;
	}
	 synchronized static void returnEvent(PlayerEvent event){
		if(events == null){
			return;
		}
		PoolePlayerEvent pEvent = null;
		Enumeration<PoolePlayerEvent> enums = events.elements();
		while(enums.hasMoreElements()){
			pEvent = enums.nextElement();
			// Matches by reference, so only the exact instance handed out is released. An event
			// that is not in the pool is ignored.
			if(event == pEvent.getEvent()){
				pEvent.reset();
				KLog.e("wzy6","pEvent.reset()");
				KLog.e("wzy6","numObjects    ="+numObjects);
				break;
			}
		}
	}

	synchronized static void closeObjectPool(){
		PoolePlayerEvent pEvent = null;
		if(events == null){
			return;
		}
		Enumeration<PoolePlayerEvent> enums = events.elements();
		while((enums.hasMoreElements())){
			pEvent = enums.nextElement();
			if(pEvent.isBusy()){
				KLog.e("wzy6","pEvent.isBusy()");
			}
			events.removeElement(pEvent);
		}
		events = null;
	}
	private static void wait(int mSecond){

		try{
			Thread.sleep(mSecond);
		}catch(InterruptedException e){
			KLog.e("wzy6",e.toString());
		}
	}
	private  static class PoolePlayerEvent {
		PlayerEvent event = null;
		boolean busy = false;

		PoolePlayerEvent(PlayerEvent p) {
			event = p;
		}

		public PlayerEvent getEvent(){
			return event;
		}

		public void setEvent(PlayerEvent e){
			event =e ;
		}

		boolean isBusy(){
			return busy;
		}

		void setBusy(boolean status){
			busy = status;
		}

		/**
		 * Clears busy and zeroes what, extra and event type, so a reused event carries no values
		 * from its last user.
		 */
		void reset(){
			busy = false;
			event.setExtra(0);
			event.setWhat(0);
			event.setEventType(0);
		}
	}
}
