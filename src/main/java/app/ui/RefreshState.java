/*
 * Lists six refresh states: None, Progress, Ok, Cleared, Failed and Refreshing.
 */
package app.ui;

public enum RefreshState
{
    None, 
    Progress, 
    Ok, 
    Cleared, 
    Failed, 
    Refreshing;
}
