@echo off
rem Starts the Windows service named by each folder under the service folder of the installation.
for /d %%s in ("%~dp0..\service\*") do net start "%%~nxs"
