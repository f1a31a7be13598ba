/*
 * Declares the application-supplied hooks the framework consults: configuration and appearance
 * setup, binding and formatting values for views by key, turning HTTP responses and paths into
 * data and URLs, cache keys for requests, input and push intents, the status view class,
 * JavaScript invocation and stats events.
 */
package cn._273.framework;

import android.app.Activity;
import android.view.View;

import cn._273.framework.content.Intent;
import cn._273.framework.input.InputManager;
import cn._273.framework.model.DataRequest;
import cn._273.framework.model.DataResponse;
import cn._273.framework.widget.DataStatusView;

public abstract interface Adapter
{
  public abstract void initConfig(Config config);

  public abstract void initAppearance(Appearance appearance);

  public abstract boolean updateView(View view, String key, Object value);

  public abstract Object formatValue(String format, String key, Object value);

  public abstract void initHttpResponse(DataResponse response, Object data);

  public abstract void invokeJs(String method, String params);

  public abstract String getHttpUrl(String path);

  public abstract String getCacheKey(DataRequest request);

  /**
   * Deprecated; getInputIntent and showInput take the same type key.
   */
  @Deprecated
  public abstract Class<? extends Activity> getInputPickerClass(String type);

  public abstract Intent getInputIntent(String type);

  public abstract void showInput(String type, CharSequence title, Object value, InputManager.OnInputListener listener);

  public abstract Intent getPushIntent(String message);

  public abstract Class<? extends DataStatusView> getStatusViewClass();

  public abstract void postStats(String event);
}
