/*
 * Looks up registered classes by name and saves activity classes.
 */
package cn._273.framework.app;

public abstract interface ApplicationListener
{
  public abstract Class<?> getRegisteredClass(String name);

  public abstract void saveActivityClasses();
}
