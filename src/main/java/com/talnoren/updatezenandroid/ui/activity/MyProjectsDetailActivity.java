package com.talnoren.updatezenandroid.ui.activity;

/**
 * The project details of a team member's own list (MyProjectsListActivity): the projects under one
 * team lead, or under all of them when shared. It reads the same extras as ProjectsDetailActivity,
 * with no invitation.
 */
public final class MyProjectsDetailActivity extends ProjectsDetailActivity {
}
