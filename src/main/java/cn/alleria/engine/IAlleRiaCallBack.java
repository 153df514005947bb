package cn.alleria.engine;

/**
 * The callback that the host hands to UnityActivityHelper.setCallBack.
 */
public interface IAlleRiaCallBack {
}
