package com.jalvora.histor.interfaces;

/**
 * 用于监听 h90播放显示的 hdmi 的过程 。
 * @param <T>
 */
public interface IHdmiCallback<T>  {
   void onSuccess(int respose , T t);
   void  onFail(int respose, String message );
}
